/*
 * Asks the server to reset the password of the entered email and toasts the msg it returns. No
 * session preferences are read or written, and no reply moves the user off this screen. onCreate
 * creates the dialog that onResetPassword shows and onResponse dismisses.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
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
 * Asks the backend to reset the password of an email. Opened from login, so there is no session.
 */
public class ForgetPassword extends AppCompatActivity implements ResponseListener {

    EditText email;
    static ProgressDialog pd = null;
    String url = "https://api.wallet-service.example/web/forget-password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        pd = new ProgressDialog(ForgetPassword.this);

        email = (EditText) findViewById(R.id.email);
    }

    @Override
    public void onResponse(String output) {
        // An unparsable reply, or one lacking msg, is reported as "no internet".
        try {
            pd.dismiss();
            JSONObject json = new JSONObject(output);
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "no internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body holds only email=..., and URLEncoder percent-encodes characters such as + and @.
     */
    public void onResetPassword(View view) throws UnsupportedEncodingException {
        String data = URLEncoder.encode("email", "UTF-8") + "="
                + URLEncoder.encode(email.getText().toString(), "UTF-8");

        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("Please wait.");
        pd.setMessage("Loading.........");
        pd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        // Blocks the screen until onResponse dismisses the dialog.
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.show();
        new PostRequestTask(this).execute(data, url);
    }
}
