/*
 * Checks HomeActivity in Robolectric against two apps installed through TestApps, with a user name
 * stored so the activity stays open. The screen and the custom command dialog are built in code,
 * so tests reach views by position. The list is the first child of the content frame, and the
 * dialog's custom panel holds the phrase field and then the app list. Menu items are clicked by
 * the ids 1 to 3 the activity assigns. Results are read back through DatabaseHelper, toasts and
 * the shadow application's queues of started activities and services.
 */
package com.belnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnora.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this name onCreate would start the welcome screen and finish.
        app.getSharedPreferences("apprapprefs", Context.MODE_PRIVATE).edit().putString("username", "John").commit();
        // The labels are given in mixed case; the list shows them upper-cased.
        TestApps.install("zoom", "com.example.zoom");
        TestApps.install("Camera", "com.example.camera");
    }

    @Test
    public void listsLaunchableAppsOnceAndUncheckingBlocksOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second start that loads the apps again keeps one row for each.
        app.getSharedPreferences("apprapprefs", Context.MODE_PRIVATE).edit().remove("isappsloaded").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Three rows: the two installed apps plus this app's own launcher entry, with the second
        // load adding no duplicates.
        assertEquals(3, new DatabaseHelper(app).getAllApps().size());

        RecyclerView list = (RecyclerView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Names appear upper-cased and sorted, so the lower-case zoom label ends up after CAMERA.
        String[] expected = {"BELNORA", "CAMERA", "ZOOM"};
        for (int i = 0; i < expected.length; i++) {
            TextView name = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.appName1);
            assertEquals(expected[i], name.getText().toString());
        }

        CheckBox camera = (CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.appCheckBox);
        assertTrue(camera.isChecked());
        camera.performClick();
        // The status lookup takes the lower-case name and returns this text for a blocked app.
        assertEquals("App Blocked By App Rap", new DatabaseHelper(app).getPackageStatus("camera", "appslist"));
        // Rebinding row 1 and idling shows the box stays unchecked when the row is drawn again.
        list.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.appCheckBox)).isChecked());
    }

    @Test
    public void withoutUserNameOpensWelcomeInstead() {
        // A removed key reads back as an empty name, which is the case onCreate redirects on.
        app.getSharedPreferences("apprapprefs", Context.MODE_PRIVATE).edit().remove("username").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(WelcomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void customCommandStoresPhraseWithPickedApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        saveCustomCommand(home, "", 1);
        assertEquals("Please enter a command phrase", ShadowToast.getTextOfLatestToast());
        saveCustomCommand(home, "lights on", -1);
        assertEquals("Please pick an app for the command", ShadowToast.getTextOfLatestToast());
        // Neither rejected save stored anything; a phrase with no command reads back as an empty
        // string.
        assertEquals("", new DatabaseHelper(app).getPackageStatus("lights on", "customcommands"));

        saveCustomCommand(home, "lights on", 1);
        // Position 1 in the dialog is CAMERA, the same order as the main list.
        assertEquals("com.example.camera", new DatabaseHelper(app).getPackageStatus("lights on", "customcommands"));
    }

    /**
     * Opens the dialog from menu item 2 and fills it; a pick below zero leaves the app list
     * untouched so the no-selection path runs.
     */
    private void saveCustomCommand(HomeActivity home, String phrase, int pick) {
        shadowOf(home).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The appcompat custom panel wraps the dialog's view, whose children are the phrase field
        // at 0 and the app list at 1.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText(phrase);
        if (pick >= 0) {
            RecyclerView apps = (RecyclerView) content.getChildAt(1);
            // Each dialog row's radio control uses the same appCheckBox id as the main list.
            apps.findViewHolderForAdapterPosition(pick).itemView.findViewById(R.id.appCheckBox).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceActionStartsTheService() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(1);
        assertEquals(BelnoRaSRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aboutActionShowsThePageAndUpCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(3);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutBelnoRaActivity.class.getName(), opened.getComponent().getClassName());

        AboutBelnoRaActivity about = Robolectric.buildActivity(AboutBelnoRaActivity.class, opened).setup().get();
        // The About screen sets its own title, loads a bundled asset page, and finishes on Up.
        assertEquals("About SNAPP", about.getTitle().toString());
        WebView page = (WebView) about.findViewById(R.id.webview);
        assertEquals("file:///android_asset/aboutsnapp.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
