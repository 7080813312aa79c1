package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a sender by mobile number and name. Status "0" saves both and opens verification.
 * Status "17" saves both and goes straight to adding a recipient.
 */
public class sender extends android.support.v7.app.AppCompatActivity implements
        ResponseListener {
    EditText txtname, txtnumber;
    JSONObject json;
    SharedPreferences pref, senderpref;
    static ProgressDialog pd = null;
    String addSenderUrl = "https://api.payhans.com/web/add-sender";

    @Override
    public void onResponse(String output) {
        try {
            pd.dismiss();
            json = new JSONObject(output);
            // The toast comes before the session check, so the message also shows when login
            // opens.
            Toast.makeText(sender.this, json.getString("msg"), Toast.LENGTH_LONG).show();
            if (json.getString("msg").equals("Session Key Not Valid")) {
                Intent intent = new Intent(sender.this, login.class);
                startActivity(intent);
                finish();
            }
            // This branch and the "17" branch write the same "money" entries that the recipient
            // and send-money screens read; only the next screen differs.
            if (json.getString("status").equals("0")) {
                pref = getSharedPreferences("money", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString("number", txtnumber.getText().toString());
                editor.putString("name", txtname.getText().toString());
                editor.commit();
                Intent intent = new Intent(sender.this, verify_sender.class);
                startActivity(intent);
            }
            if (json.getString("status").equals("17")) {
                pref = getSharedPreferences("money", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString("number", txtnumber.getText().toString());
                editor.putString("name", txtname.getText().toString());
                editor.commit();

                Intent intent = new Intent(sender.this, recipient.class);
                startActivity(intent);
            }
        } catch (JSONException e) {
            Toast.makeText(sender.this, "no internet", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sender);

        pd = new ProgressDialog(sender.this);


        txtname = (EditText) findViewById(R.id.name);
        txtnumber = (EditText) findViewById(R.id.number);
    }

    public void sender(View view) throws UnsupportedEncodingException {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the progress dialog appears.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String data;
        senderpref = getSharedPreferences("session", MODE_PRIVATE);

        data = URLEncoder.encode("sk", "UTF-8") + "="
                + URLEncoder.encode(senderpref.getString("sk", "0"), "UTF-8");
        data += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
                + URLEncoder.encode(txtnumber.getText().toString(), "UTF-8");
        data += "&" + URLEncoder.encode("sender_name", "UTF-8") + "="
                + URLEncoder.encode(txtname.getText().toString(), "UTF-8");


        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("Please wait.");
        pd.setMessage("Loading.........");
        pd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.show();
        PostRequestTask task = new PostRequestTask(sender.this);
        task.execute(new String[]{data, addSenderUrl});

    }
}
