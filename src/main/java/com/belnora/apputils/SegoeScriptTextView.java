/*
 * Same as the bold variant but with the regular script font file; whichever constructor inflation
 * or code uses, it applies the font after the TextView setup.
 */
package com.belnora.apputils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegoeScriptTextView extends TextView {

    public SegoeScriptTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    public SegoeScriptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public SegoeScriptTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The asset is loaded anew for every view created.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "segoescript.ttf");
        this.setTypeface(tf);
    }
}
