/*
 * Collects a first and last name with spoken prompts, then sends the user on to HomeActivity. The
 * text-to-speech engine greets the user once it starts. A valid submit saves the first name,
 * speaks a welcome and, when that utterance ends, a second line. The end of the second line
 * relabels the button, and that label is the state: the same click handler validates names before
 * the relabel and opens HomeActivity after it.
 */
package com.belnora;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Locale;

public class WelcomeScreenActivity extends AppCompatActivity {

    private EditText firstNameInput,lastNameInput;
    private Button submitButton;
    /**
     * Created in initViews and shut down in onDestroy, which releases the engine.
     */
    private TextToSpeech tts;
    /**
     * Carries the utterance id so onDone can tell which spoken line ended; the same map is reused
     * for the second line.
     */
    private HashMap<String,String> utteranceParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }

    private void initViews() {
        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        lastNameInput = (EditText) findViewById(R.id.etLastName);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The engine can speak only after initialisation succeeds, so the greeting waits
                // for this callback.
                if(status!=TextToSpeech.ERROR)
                {
                    tts.setLanguage(Locale.US);
                    tts.speak("Hey there, Tell me something about yourself", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the label set once the "setup" utterance ends, so a tap after the full
                // welcome leaves this screen.
                if(submitButton.getText().toString().equalsIgnoreCase("Set Up App Rap"))
                {
                    Intent intent = new Intent(WelcomeScreenActivity.this,HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    String fName = firstNameInput.getText().toString();
                    String lName = lastNameInput.getText().toString();

                    // Short-circuit order: an empty first name is reported and the last name is
                    // not checked, so only one prompt is spoken.
                    if (validateFirstName(fName) && validateLastName(lName)) {
                        String fullName = fName+" "+lName;
                        // The voice service greets the user by this name.
                        getSharedPreferences("apprapprefs", MODE_PRIVATE).edit().putString("username", fName).apply();
                        utteranceParams = new HashMap<String, String>();
                        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
                        tts.speak("Welcome!"+fullName, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // Chains the lines: after "done", a 200 ms pause and the setup
                                // prompt are queued with QUEUE_ADD, under the id "setup".
                                if(utteranceId.equalsIgnoreCase("done"))
                                {
                                    tts.playSilence(200,TextToSpeech.QUEUE_ADD,null);
                                    utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"setup");
                                    tts.speak("Set up your App Rap now",TextToSpeech.QUEUE_ADD,utteranceParams);
                                }
                                else if(utteranceId.equalsIgnoreCase("setup"))
                                {
                                    // onDone runs on the engine's thread; views change on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitButton.setText("Set Up App Rap");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                    }
                }
            }
        });
    }

    private boolean validateFirstName(String firstName) {
        // trim makes a blank-only entry such as "   " count as empty; QUEUE_FLUSH drops anything
        // still being spoken so the prompt plays at once.
        if(firstName.trim().equalsIgnoreCase(""))
        {
            tts.speak("Please enter your first name",TextToSpeech.QUEUE_FLUSH,null);
            return false;
        }
        return true;
    }

    private boolean validateLastName(String lName) {
        // Same rule as the first name, with its own spoken prompt.
        if(lName.trim().equalsIgnoreCase(""))
        {
            tts.speak("Please enter your last name",TextToSpeech.QUEUE_FLUSH,null);
            return false;
        }
        return true;
    }
}
