/*
 * TextView that draws its text in the bold script font file from the app's assets. Every
 * constructor calls applyTypeface, so the font is set whether the view is inflated from a layout
 * or built in code.
 */
package com.belnora.apputils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegoeScriptBoldTextView extends TextView {


    public SegoeScriptBoldTextView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    public SegoeScriptBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public SegoeScriptBoldTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "segoebold.ttf");
        this.setTypeface(tf);
    }
}
