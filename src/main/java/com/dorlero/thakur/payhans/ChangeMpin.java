/*
 * Lets a logged-in user replace their MPIN. onChangeMpin reads both fields and the "session"
 * preferences, shows the dialog that onCreate built, and hands a form body with this URL to a
 * PostRequestTask. onResponse then dismisses the dialog and toasts the server's msg. onCreate must
 * have run first, since onChangeMpin only configures and shows pd and never creates it. A reply of
 * "Session Key Not Valid" opens login and closes this screen.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Changes the MPIN of the logged-in user.
 */
public class ChangeMpin extends AppCompatActivity implements ResponseListener {

    EditText oldMpin, newMpin;
    SharedPreferences skpref;
    /**
     * Static, so every instance of this screen shares one field; each onCreate replaces it with a
     * dialog tied to the newest instance.
     */
    static ProgressDialog pd = null;
    String url = "https://api.wallet-app.example/web/change-mpin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mpin);

        pd = new ProgressDialog(ChangeMpin.this);

        oldMpin = (EditText) findViewById(R.id.old_mpin);
        newMpin = (EditText) findViewById(R.id.new_mpin);
    }

    @Override
    public void onResponse(String output) {
        // Any failure in here, such as output that is not JSON or a reply without msg, ends in the
        // "no internet" toast. The dialog has already been dismissed by then.
        try {
            pd.dismiss();
            JSONObject json = new JSONObject(output);
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
            // The match is exact. Every other msg, success or error, leaves the screen open so the
            // user can try again.
            if (json.getString("msg").equals("Session Key Not Valid")) {
                startActivity(new Intent(this, login.class));
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "no internet", Toast.LENGTH_SHORT).show();
        }
    }

    public void onChangeMpin(View view) throws UnsupportedEncodingException {
        // Read on each tap rather than in onCreate, so a session stored after the screen opened is
        // still used. A missing key falls back to "0".
        skpref = getSharedPreferences("session", MODE_PRIVATE);

        // The body is form-encoded with keys in the order sk, user_id, old_mpin, new_mpin. A typed
        // value of "12 34" is sent as old_mpin=12+34.
        String data = URLEncoder.encode("sk", "UTF-8") + "="
                + URLEncoder.encode(skpref.getString("sk", "0"), "UTF-8");
        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                + URLEncoder.encode(skpref.getString("user_id", "0"), "UTF-8");
        data += "&" + URLEncoder.encode("old_mpin", "UTF-8") + "="
                + URLEncoder.encode(oldMpin.getText().toString(), "UTF-8");
        data += "&" + URLEncoder.encode("new_mpin", "UTF-8") + "="
                + URLEncoder.encode(newMpin.getText().toString(), "UTF-8");

        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("Please wait.");
        pd.setMessage("Loading.........");
        pd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        // Not cancelable, so the user stays behind the spinner until onResponse dismisses it.
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.show();
        new PostRequestTask(this).execute(data, url);
    }
}
