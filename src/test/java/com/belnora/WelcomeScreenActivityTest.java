/*
 * Walks the welcome screen through its spoken prompts and name form. A submission without a first
 * name is refused aloud and stores nothing, while a complete one stores the first name as
 * username. Only after the speech engine reports the setup phrase done does the button become the
 * route to HomeActivity.
 */
package com.belnora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file HomeActivity reads the name from.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("apprapprefs", 0);

    @Test
    public void namesAreSpokenBackStoredAndThenSetUpOpensHome() throws Exception {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Text to speech must report SUCCESS before the screen speaks its greeting.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hey there, Tell me something about yourself", shadowOf(tts).getLastSpokenText());
        Button submit = (Button) welcome.findViewById(R.id.btnSubmit);

        ((EditText) welcome.findViewById(R.id.etLastName)).setText("Smith");
        // Only a last name is filled in, so the first name check fails.
        submit.performClick();
        assertEquals("Please enter your first name", shadowOf(tts).getLastSpokenText());
        assertEquals("", prefs.getString("username", ""));

        ((EditText) welcome.findViewById(R.id.etFirstName)).setText("John");
        submit.performClick();
        // Only the first name is stored; Smith is not part of username.
        assertEquals("John", prefs.getString("username", ""));
        // The engine reports a finished phrase on its own thread; the button changes on the UI thread only.
        Executors.newSingleThreadExecutor().submit(() -> shadowOf(tts).getUtteranceProgressListener().onDone("setup")).get();
        // Still Submit right after onDone, because the change is posted to the main looper and has
        // not run yet.
        assertEquals("Submit", submit.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Set up your App Rap now", shadowOf(tts).getLastSpokenText());
        assertEquals("Set Up App Rap", submit.getText().toString());

        // The renamed button now starts HomeActivity.
        submit.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
