/*
 * Registers an activity named packageName plus .Main, labels its application, and gives it a MAIN
 * and LAUNCHER filter so HomeActivity's launcher query returns it.
 */
package com.belnora;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs a launchable app into Robolectric's package manager, as the launcher would see it. */
final class TestApps {

    static void install(String label, String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The label is set on the application info, which loadLabel falls back to when the
        // activity has no label of its own.
        packageManager.addActivityIfNotPresent(main).applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }
}
