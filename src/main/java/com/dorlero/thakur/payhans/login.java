/*
 * Signs the user in and stores the session the other screens rely on. onCreate creates the static
 * progress dialog, then applyLanguage applies the saved locale and relabels the views. login(View)
 * hides the keyboard, hashes the password with MD5, shows the dialog and starts a LoginRequestTask
 * with the email and hash. onLoginResponse dismisses the dialog, parses the JSON reply and, when
 * it holds sk, saves sk, user_type, org_id and user_id in the session preferences before opening
 * the dashboard.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public class login extends AppCompatActivity {
    static ProgressDialog progressDialog = null;
    final Context context = this;
    Button loginButton;
    EditText emailField, passwordField;
    SharedPreferences sessionPrefs;
    TextView welcomeText, forgotLink;

    /**
     * A reply without sk counts as bad credentials. A reply that fails to parse, or has sk but
     * lacks user_type, org_id or user_id, is caught by the broad catch and shown as no internet,
     * with nothing committed.
     */
    public void onLoginResponse(String result) {
        sessionPrefs = getSharedPreferences("session", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sessionPrefs.edit();

        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("sk")) {
                editor.putString("sk", encodeKey(json.getString("sk")));

                editor.putString("user_type", json.getString("user_type"));
                editor.putString("org_id", json.getString("org_id"));
                editor.putString("user_id", json.getString("user_id"));

                // commit writes synchronously, so sk is saved before the dashboard starts and
                // reads it.
                editor.commit();
                // Store session record, user is logged in, navigate to dashboard

                Toast.makeText(this, "Successfully loggin in", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(context, dashboard.class));
                finish();
            } else {
                Toast.makeText(this, "Email or password invalid", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "no internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the key unchanged, so the stored sk is exactly what the server sent and is posted
     * back in that form by screens such as landline.
     */
    public String encodeKey(String key) {
        return key;
    }

    /**
     * Reads lang, defaulting to en when no language was ever chosen, makes it the default Locale
     * and pushes it into the base context's resources, then reloads each label from string
     * resources so they appear in that language without recreating the activity. It is also the
     * only place the view fields are assigned, so it must run after setContentView and before
     * login(View).
     */
    public void applyLanguage() {
        // Setting language globally
        SharedPreferences languagePrefs = getSharedPreferences("language", Context.MODE_PRIVATE);

        String finalLanguage = languagePrefs.getString("lang", "en");
        Locale finalLocale = new Locale(finalLanguage);
        Locale.setDefault(finalLocale);
        System.out.println("My current language: " + Locale.getDefault());
        Configuration config = new Configuration();
        config.locale = finalLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        welcomeText = (TextView) findViewById(R.id.weclome);
        emailField = (EditText) findViewById(R.id.editText);
        passwordField = (EditText) findViewById(R.id.editText1);
        loginButton = (Button) findViewById(R.id.b4);
        forgotLink = (TextView) findViewById(R.id.textView5);
        emailField.setHint(R.string.email);
        passwordField.setHint(R.string.password);
        loginButton.setText(R.string.login);
        forgotLink.setText(R.string.forgot);
        welcomeText.setText(R.string.welcome);

    }

    public String md5Password() {
        return md5(passwordField.getText().toString());
    }

    /**
     * MD5 of the text as lowercase hex; the form the backend expects for passwords.
     */
    static String md5(String text) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(text.getBytes());
        byte[] digest = md.digest();
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < digest.length; ++i) {
            // Masking with 0xff turns the sign-extended byte into 0 to 255, and a one-digit result
            // gets a leading 0, so every byte yields two characters: -1 becomes ff, 10 becomes 0a,
            // and the 16-byte digest gives 32 characters.
            String hex = Integer.toHexString(0xff & digest[i]);

            if (hex.length() == 1)
                retString.append('0');
            retString.append(hex);
        }
        return retString.toString();
    }

    /**
     * Hides the keyboard, then passes {email, hash} to the task in that order; the plain password
     * never leaves this method.
     */
    public void login(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String finalPassword = md5Password();
        String email = emailField.getText().toString();

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Please wait.");
        progressDialog.setMessage("Loading.........");
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();


        LoginRequestTask task = new LoginRequestTask(login.this);
        task.execute(new String[]{email, finalPassword});

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate since it only needs the Context; it must exist before
        // login(View) calls show on it.
        progressDialog = new ProgressDialog(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        applyLanguage();
    }

    public void onForgetPassword(View view) {

        Intent forgetPassIntent = new Intent(this, ForgetPassword.class);
        startActivity(forgetPassIntent);

    }

}
