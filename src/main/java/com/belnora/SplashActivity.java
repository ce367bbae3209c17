/*
 * Shows the splash layout for about one and a half seconds, then closes itself and opens
 * HomeActivity. onCreate loads the private preferences, initViews binds the icon and name views
 * and starts the timer, and a background thread does the waiting.
 */
package com.belnora;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {

    private TextView appNameView;
    private ImageView appIcon;
    /**
     * Private "apprapprefs" file, the same one WelcomeScreenActivity writes the username to.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        prefs = getSharedPreferences(
                "apprapprefs", MODE_PRIVATE);

        initViews();
    }

    private void initViews() {
        appIcon = (ImageView) findViewById(R.id.appIcon);
        appNameView = (TextView) findViewById(R.id.tvAppName);
        startHomeDelayed();
    }
    private void startHomeDelayed()
    {
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 1500 ms off the UI thread; an interrupt only prints its trace, because
                    // the finally block still runs.
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    finish();
                    // Either value of isappsloaded, which defaults to false when unset, leads to
                    // HomeActivity.
                    if(prefs.getBoolean("isappsloaded",false))
                    {
                        Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
        splashThread.start();
    }
}
