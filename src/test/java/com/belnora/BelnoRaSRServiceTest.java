/*
 * Drives the speech service through Robolectric shadows. setUp stores a user name, installs one
 * launchable app, starts the service from HomeActivity's first menu item and completes
 * text-to-speech setup, so each test begins with the greeting spoken and the recognizer listening.
 * The hear helper feeds a list of recognition matches to the latest recognizer and runs the main
 * looper. Tests then inspect started activities, toasts and whether the service stopped itself.
 * Timers are advanced with idleFor on Robolectric's clock rather than by real waiting.
 */
package com.belnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.belnora.database.DatabaseHelper;
import com.belnora.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BelnoRaSRServiceTest {

    /**
     * The toast text expected whenever a phrase matches no app, contact or custom command.
     */
    private static final String NOT_RECOGNIZED = "Not recognized. Try again or create a custom App command. If a contact, try changing the contact name";

    private final Application app = RuntimeEnvironment.getApplication();
    private BelnoRaSRService service;

    /** Stores the user and lets HomeActivity list the apps, then starts the service from its voice action. */
    @Before
    public void setUp() {
        // A non-empty username keeps HomeActivity from opening the welcome screen and is the name
        // the greeting ends with.
        app.getSharedPreferences("apprapprefs", 0).edit().putString("username", "John").commit();
        TestApps.install("Camera", "com.example.camera");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 1 is the voice command; the service intent is taken from what that click
        // started instead of being built here.
        shadowOf(home).clickMenuItem(1);
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(BelnoRaSRService.class, start).create().startCommand(0, 1).get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS lets the service speak its greeting; idling then runs the work it
        // posted, after which the recognizer has been started.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the matches under RESULTS_RECOGNITION as the recognizer delivers them, in the order
     * given.
     */
    private void hear(String... matches) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(matches)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void greetsByNameThenListens() {
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().endsWith(" John"));
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    /**
     * Reads the service's private static soloActive flag by reflection; the null target works
     * because the field is static.
     */
    private static boolean callStreamSoloed() throws Exception {
        Field solo = BelnoRaSRService.class.getDeclaredField("soloActive");
        solo.setAccessible(true);
        return solo.getBoolean(null);
    }

    @Test
    public void openLaunchesAnEnabledAppAndStops() throws Exception {
        // The flag is already set before anything is heard, and the later assertion checks that it
        // is cleared once the service stops.
        assertTrue(callStreamSoloed());
        hear("open camera");
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.camera", launched.getComponent().getPackageName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(callStreamSoloed());
    }

    @Test
    public void openOfAnUncheckedAppAsksToEnableIt() {
        // Blocks the app in the database, so open finds the name but launches nothing.
        new DatabaseHelper(app).updateAppFlag("com.example.camera", false);
        hear("open camera");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Please enable this App to be recognized by Snapp!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callDialsTheFirstNumberOfTheWholeName() {
        // Registers the in-memory contacts provider under the contacts authority so the service's
        // phone lookup has one row to find.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ContentValues john = new ContentValues();
        john.put(Phone.DISPLAY_NAME, "John Smith");
        john.put(Phone.NUMBER, "5550101");
        app.getContentResolver().insert(Phone.CONTENT_URI, john);

        // A first name alone matches no contact here, so nothing is dialled and the not-recognized
        // toast is shown.
        hear("call john");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(NOT_RECOGNIZED, ShadowToast.getTextOfLatestToast());

        // The spoken words differ from the stored name only in case, and the call is placed with
        // ACTION_CALL on the stored number.
        hear("call john smith");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
    }

    @Test
    public void customPhraseLaunchesItsApp() {
        // The phrase maps straight to a package, which is launched with a toast naming the phrase.
        new DatabaseHelper(app).insertCustomCommand("lights on", "com.example.camera");
        hear("lights on");
        assertEquals("com.example.camera", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("Special Command Found: lights on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPhraseIsNotRecognized() {
        hear("sing a song");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(NOT_RECOGNIZED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenTimerStopsTheServiceUnlessSpeechBegins() {
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Readiness arms the timer; the beginning of speech is reported through a new
        // SpeechListener, an inner class bound to service, and six simulated seconds then pass
        // without a stop.
        service.new SpeechListener().onBeginningOfSpeech();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // After results arrive, the next six seconds of idle end with the service stopping itself.
        hear("sing a song");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second service built with create only, whose recognizer reports readiness but never
        // speech, also stops within six seconds.
        service = Robolectric.buildService(BelnoRaSRService.class).create().get();
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recognizerErrorListensAgainUnlessRetryCannotClearIt() {
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // A no-match error restarts listening: listening is true again and the service keeps
        // running.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.listening);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // A permissions error is not retried, and the service stops itself.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
