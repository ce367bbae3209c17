package com.belnora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: resolves the launcher activity from the manifest, starts it
 * in Robolectric and follows the screens it opens, printing each one reached. Run it with
 * mvn test -Dtest=StartApp (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops at the first screen that opens no other within 3 s; screens that keep opening each
        // other loop forever.
        while (next != null) {
            System.out.println("Reached " + next.getComponent().getClassName());
            // The class must be on the test classpath and be an Activity, or forName and
            // asSubclass throw.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            next = null;
            for (int waited = 0; next == null && waited < 3000; waited += 100) {
                Thread.sleep(100);
                // Runs posted work each step, so screens that start the next from the main looper
                // are seen.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
