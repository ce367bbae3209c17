/*
 * Shows a bundled HTML about page in a WebView under a fixed title, with an up arrow in the action
 * bar that closes the activity and returns to the previous screen.
 */
package com.belnora;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class AboutBelnoRaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_rap);

        setTitle("About SNAPP");

        // Both calls are needed for the up arrow to show and be clickable; its press arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView wv = (WebView)findViewById(R.id.webview);
        wv.loadUrl("file:///android_asset/aboutsnapp.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean success = true;
        switch (item.getItemId()) {
            //Back - finish
            case android.R.id.home:
                finish();
                break;
            default:
                // Any other item goes to the default handling, and that result is returned.
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }
}
