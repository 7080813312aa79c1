/*
 * Lets the user pick the app language and then routes onward. onCreate sends a user who already
 * has a stored session key straight to the dashboard unless the intent asks to stay. lan(View)
 * saves the chosen code under lang in the language preferences, then opens the dashboard when a
 * session key exists, or login when it does not.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public class language extends AppCompatActivity {
    SharedPreferences languagePrefs,sessionPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        sessionPrefs = getSharedPreferences("session", MODE_PRIVATE);
        int language_calling = getIntent().getIntExtra("calling-activity",0);
        // calling-activity defaults to 0 when absent, so only a caller passing 1 keeps this screen
        // open for a logged-in user.
        if(language_calling != 1 && sessionPrefs.contains("sk")){

            Intent intent = new Intent(this, dashboard.class);
            startActivity(intent);
            finish();
        }

    }

    public void lan(View view) {
        Log.d("main", "lan method");
        languagePrefs = getSharedPreferences("language", MODE_PRIVATE);
        SharedPreferences.Editor editor = languagePrefs.edit();

        // Each button id stores a code that login.applyLanguage later turns into a Locale; commit
        // writes synchronously, so the value is saved before the next screen reads it, and an
        // unlisted id writes nothing.
        switch (view.getId()) {
            case R.id.english:
                editor.putString("lang","en");
                editor.commit();
                break;
            case R.id.marathi:
                editor.putString("lang","mr");
                editor.commit();

                break;
            case R.id.hindi:
                editor.putString("lang","hi");
                editor.commit();
                break;
            case R.id.punjabi:
                editor.putString("lang","pa");
                editor.commit();
                break;
            case R.id.kannada:
                editor.putString("lang","kn");
                editor.commit();
                break;
            case R.id.tamil:
                editor.putString("lang","ta");
                editor.commit();
                break;
            case R.id.telugu:
                editor.putString("lang","te");
                editor.commit();
                break;
            case R.id.gujarati:
                editor.putString("lang","gu");
                editor.commit();
                break;
            case R.id.bangla:
                editor.putString("lang","bn");
                editor.commit();
                break;
            case R.id.malayalam:
                editor.putString("lang","ml");
                editor.commit();
                break;
        }
        // Only the dashboard branch finishes this activity; after opening login it stays on the
        // back stack.
        if (sessionPrefs.contains("sk")){
            Intent intent = new Intent(this, dashboard.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(view.getContext(), login.class);
            view.getContext().startActivity(intent);
        }

    }
}
