/*
 * A short-lived background service that greets the user by speech, listens for one voice command
 * and acts on it. When text-to-speech is ready, it speaks a random greeting tagged "done". When
 * that greeting finishes, message 1 goes to ServiceHandler, which solos the voice-call stream and
 * starts the recognizer. Once the recognizer is ready, a six-second timer runs until speech
 * begins. When the timer finishes, it sends message 2 to cancel recognition and restore the
 * stream, then stops the service. Results are matched first against custom commands stored in the
 * database, then against "open <app>" and "call <contact>" forms, with listening and
 * awaitingSpeech shared between the handler, the recognition listener and the timer.
 */
package com.belnora;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.belnora.database.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class BelnoRaSRService extends Service {

    /**
     * Message 1 starts listening and message 2 cancels it; the TTS callback, the timer and the
     * recognition listener all go through this messenger rather than touching the recognizer
     * directly.
     */
    protected final Messenger messenger = new Messenger(new ServiceHandler(this));
    protected SpeechRecognizer speechRecognizer;
    protected Intent recognizerIntent;
    /**
     * Static so that the static ServiceHandler can reach it without going through the service
     * reference.
     */
    protected static AudioManager audioManager;
    private TextToSpeech tts;
    private HashMap<String, String> utteranceParams;
    /**
     * Set when startListening is called and cleared on cancel or recognizer error, so message 1
     * never starts a second session over a running one.
     */
    protected boolean listening;
    /**
     * True from onReadyForSpeech until speech begins, an error occurs or the timer finishes, which
     * is exactly while listenTimer should be counting.
     */
    protected volatile boolean awaitingSpeech;
    /**
     * Static, so it is shared across service instances; it pairs each setStreamSolo(true) with
     * exactly one setStreamSolo(false).
     */
    private static boolean soloActive;
    /**
     * Written by callContact and read by runVoiceCommand to build the tel: URI; it stays empty
     * until a contact matches.
     */
    public String callNumber = "";

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new SpeechListener());
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());
        final SharedPreferences preferences = getSharedPreferences("apprapprefs", MODE_PRIVATE);
        // Defaults to empty, in which case each greeting is just its bare phrase.
        final String userName = preferences.getString("username", "");
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(Locale.US);
                        Random r = new Random();
                        // rand is 1 to 5. Cases 4 and 5 speak the same phrase, so that phrase is
                        // chosen two times in five.
                        int rand = r.nextInt(5) + 1;
                        utteranceParams = new HashMap<String, String>();
                        // The utterance id is what onDone checks before it starts listening.
                        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
                        switch (rand)
                        {
                            case 1:
                                tts.speak("Yes " + userName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                                break;
                            case 2:
                                tts.speak("What's Up " + userName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                                break;
                            case 3:
                                tts.speak("Hey " + userName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                                break;
                            case 4:
                                tts.speak("Say your command " + userName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                                break;
                            case 5:
                                tts.speak("Say your command " + userName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                                break;
                        }

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Only the greeting triggers message 1, so listening starts after the
                            // greeting ends and the recognizer does not hear it.
                            if (utteranceId.equalsIgnoreCase("done")){
                                Log.e("Done","Done");
                                try {
                                    // 1 = start listening
                                    Message msg = Message.obtain(null, 1);
                                    messenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("App Rap","OnDestroyed");
        // The timer is cancelled only while it is still counting; otherwise it has already been
        // cancelled or has finished.
        if(awaitingSpeech){
            listenTimer.cancel();
        }
        if(speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        tts.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    /**
     * Looks up the spoken phrase as a key in the "customcommands" table, querying it once to test
     * and once to read. It returns null if there is no entry or the lookup throws.
     */
    public String getCustomCommand(String command){
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        String packageName = null;
        try {
            if (dbHelper.getPackageStatus(command, "customcommands") != null) {
                packageName = dbHelper.getPackageStatus(command, "customcommands");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public boolean runVoiceCommand (String command){
        boolean boolRun = true;
        // The command splits at its first space: "open google maps" gives type "open" and rest
        // "google maps". One-word phrases are never commands.
        if(command.contains(" ")){
            String commandType = command.substring(0, command.indexOf( ' ' ));
            String restOfCommand = command.substring(command.indexOf( ' ' )+1);
            if(commandType.equalsIgnoreCase("OPEN")){
                try {
                    DatabaseHelper dbHelper = new DatabaseHelper(this);
                    String packageStatus=null;
                    try {
                        // The app name is looked up in "appslist"; the result is either a package
                        // name or the marker string checked below.
                        packageStatus = dbHelper.getPackageStatus(restOfCommand, "appslist");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A blocked app still returns true, so onResults treats it as handled and ends
                    // the session after the toast.
                    if(packageStatus.equalsIgnoreCase("App Blocked By App Rap")){
                        Toast.makeText(this,"Please enable this App to be recognized by Snapp!", Toast.LENGTH_LONG).show();
                        return boolRun;
                    }
                    else{
                        return launchApp(packageStatus);
                    }
                } catch (Exception e) {
                    // After an exception, control falls through to the return false below.
                    e.printStackTrace();
                }
            }
            else if(commandType.equalsIgnoreCase("CALL")){
                // On success, callContact has stored the number in callNumber, which the intent
                // reads next.
                boolRun = callContact(restOfCommand,this);
                if(boolRun) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // NEW_TASK is required when starting an activity from a Service context.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:" + callNumber));
                    startActivity(callIntent);
                }
                return boolRun;
            }
            // Any other first word, for example "play music", is not recognized here.
            return false;
        }
        else{
            //One-Word Commands
            return false;
        }
    }

    private boolean launchApp(String packageName)
    {
        // The launch intent is null when the package is not installed or has no launcher activity,
        // and that is reported as false.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
            return true;
        }
        else{
            return false;
        }
    }

    public boolean callContact(String contactName, Context context) {
        boolean bSuccess = false;

        // Display names must match whole but ignore case: "jane doe" finds "Jane Doe", but "jane"
        // does not.
        String WHERE_CLAUSE_FOR_DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=? COLLATE NOCASE";
        final String[] FIELDS_FOR_DISPLAY_NAME = {
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor phonesFound = resolver.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, FIELDS_FOR_DISPLAY_NAME, WHERE_CLAUSE_FOR_DISPLAY_NAME, new String[] { contactName }, null );

        // Only the first matching row's number is used when several phones match.
        if( phonesFound.moveToFirst() ) {
            int columnIndex = phonesFound.getColumnIndex( FIELDS_FOR_DISPLAY_NAME[0] );
            this.callNumber = phonesFound.getString( columnIndex );
            bSuccess = true;
        } else {
            bSuccess = false;
        }
        phonesFound.close();
        return bSuccess;
    }

    /**
     * The weak reference keeps queued messages from holding the service alive after it stops.
     */
    protected static class ServiceHandler extends Handler {
        private WeakReference<BelnoRaSRService> serviceRef;

        ServiceHandler(BelnoRaSRService service) {
            serviceRef = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message message) {
            BelnoRaSRService service = serviceRef.get();
            switch (message.what) {
                // Start listening
                case 1:
                    // Soloing is applied only on Jelly Bean and later, and only once until message
                    // 2 clears it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !soloActive) {
                        audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
                        soloActive = true;
                    }
                    if (!service.listening){
                        service.speechRecognizer.startListening(service.recognizerIntent);
                        service.listening = true;
                    }
                    break;
                // Cancel recognition
                case 2:
                    if (soloActive) {
                        audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                        soloActive = false;
                    }
                    // Cancelling also resets listening, so a later message 1 can start a fresh
                    // session.
                    service.speechRecognizer.cancel();
                    service.listening = false;
                    break;
            }
        }
    }

    /**
     * The countdown runs 6000 ms with unused 1000 ms ticks; only onFinish matters. It is restarted
     * from onReadyForSpeech and onResults.
     */
    protected CountDownTimer listenTimer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            Log.e("App Rap", "OnFinishCalled");
            // onFinish is also called directly by the listener to end a session, so this path must
            // hold for both timeout and success.
            awaitingSpeech = false;
            Message msg = Message.obtain(null, 2);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {}
            // stopSelf leads to onDestroy, which releases the recognizer and TTS.
            BelnoRaSRService.this.stopSelf();
        }
    };

    protected class SpeechListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            Log.e("App Rap", "Beginning");
            // The guard makes the cancel happen only once per wait, even if speech starts again
            // after the timer has stopped.
            if (awaitingSpeech) {
                awaitingSpeech = false;
                listenTimer.cancel();
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {}

        @Override
        public void onEndOfSpeech() {
            Log.e("App Rap", "onEndSpeech");
        }

        @Override
        public void onError(int error) {
            // The timer is stopped before any restart; onReadyForSpeech of the next attempt starts
            // a fresh six-second wait.
            if (awaitingSpeech) {
                awaitingSpeech = false;
                listenTimer.cancel();
            }
            // A recognizer error restarts listening through message 1; one that a retry can't clear
            // (no permission, no recognizer) ends the session as the timer's finish does.
            listening = false;
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS || error == SpeechRecognizer.ERROR_CLIENT) {
                listenTimer.onFinish();
                return;
            }
            Message message = Message.obtain(null, 1);
            try {
                messenger.send(message);
            } catch (RemoteException re) {}
        }

        @Override
        public void onEvent(int eventType, Bundle params) {}

        @Override
        public void onPartialResults(Bundle partialResults) {}

        @Override
        public void onReadyForSpeech(Bundle params) {
            // Speech is awaited until it begins; onBeginningOfSpeech then cancels the timer, so a
            // longer command is not cut off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                awaitingSpeech = true;
                // Cancelling first makes each ready event restart the full six seconds instead of
                // stacking onto a running countdown.
                listenTimer.cancel();
                listenTimer.start();
            }

            Log.e("App Rap","onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the top hypothesis is checked against custom commands; every hypothesis is
            // tried for built-in commands below.
            String command = matches.get(0);
            String packageName = getCustomCommand(command);
            boolean command_found = false;
            if((packageName != null) && !packageName.equalsIgnoreCase("")){
                // This repeats the same database lookup to get the package that was already found.
                launchApp(getCustomCommand(matches.get(0)));
                Toast.makeText( BelnoRaSRService.this, "Special Command Found: " + matches.get(0) , Toast.LENGTH_LONG).show();
                command_found = true;
            }
            else {
                // Hypotheses are tried in the recognizer's order, and the first one accepted wins.
                // For example, with ["call jon", "call john"], "call jon" is tried first.
                for (int i = 0; i < matches.size(); i++) {
                    Log.e("Voice List Data", matches.get(i));
                    command_found = runVoiceCommand(matches.get(i));
                    if (command_found) {
                        listenTimer.cancel();
                        // Ends the session as the timer's finish does: message 2 un-solos the call
                        // stream, then the service stops.
                        listenTimer.onFinish();
                        return;
                    }
                }
            }

            if(!command_found){
                // The same long toast is shown two times in a row.
                for (int i = 0; i < 2; i++) {
                    Toast.makeText( BelnoRaSRService.this, "Not recognized. Try again or create a custom App command. If a contact, try changing the contact name" , Toast.LENGTH_LONG).show();
                }
            }
            // The timer was cancelled when speech began; it still ends the service after a custom
            // or unrecognized command.
            listenTimer.start();
        }
        /**
         * Level changes are ignored; only speech boundaries, errors and results drive the session.
         */
        @Override
        public void onRmsChanged(float rmsdB) {}
    }
}
