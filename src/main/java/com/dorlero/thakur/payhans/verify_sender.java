/*
 * Lets the user confirm a sender with a one-time code. onCreate fills the name and number views
 * from the "money" preferences. sender() posts those values, the session key from the "session"
 * preferences and the typed OTP to verifyUrl through PostRequestTask, while a spinner blocks the
 * screen. The task passes the reply to onResponse, which closes the spinner, acts on the JSON
 * "msg" and "status" fields and may move on to the recipient or login screen.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class verify_sender extends android.support.v7.app.AppCompatActivity implements ResponseListener{
    TextView nameView,numberView;
    EditText otpInput;

    SharedPreferences sessionPrefs,moneyPrefs;

    /**
     * Static, so it is shared by every instance; each onCreate replaces it, and sender() and
     * onResponse use whichever dialog was created last.
     */
    static ProgressDialog progressDialog = null;

    String verifyUrl = "https://api.moneyapp.example/web/verify-sender";
    JSONObject response;

    @Override
    public void onResponse(String result) {
        Log.e("received",result);
        progressDialog.dismiss();
        try {
            response=new JSONObject(result);
            // finish() does not leave this method, so the toast and the status check below still
            // run after the login screen is started.
            if(response.getString("msg").equals("Session Key Not Valid")){
                startActivity(new Intent(this,login.class));
                finish();

            }
            Toast.makeText(this,response.getString("msg"),Toast.LENGTH_LONG).show();

            // A status of "0" opens the recipient screen; this activity is not finished and stays
            // on the back stack.
            if(response.getString("status").equals("0")){
                startActivity(new Intent(this,recipient.class));
            }

        } catch (JSONException e) {
            Toast.makeText(this,"no internet", Toast.LENGTH_SHORT).show();
        }

    }
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_sender);
        progressDialog = new ProgressDialog(this);
        nameView   =(TextView)findViewById(R.id.name);
        numberView     =(TextView)findViewById(R.id.number);
        otpInput   =(EditText) findViewById(R.id.otp);
        sessionPrefs=getSharedPreferences("session",MODE_PRIVATE);
        moneyPrefs=getSharedPreferences("money",MODE_PRIVATE);
        // A missing preference shows as "0" here and is also sent as "0" by sender().
        nameView.setText(moneyPrefs.getString("name","0"));
        numberView.setText(moneyPrefs.getString("number","0"));
    }

    public void sender(View view) throws UnsupportedEncodingException {

        // form-encoded request body
        String data = URLEncoder.encode("sender_name", "UTF-8") + "=" + URLEncoder.encode(moneyPrefs.getString("name", "0"), "UTF-8");
        data += "&" + URLEncoder.encode("sk", "UTF-8") + "=" + URLEncoder.encode(sessionPrefs.getString("sk","0"), "UTF-8");
        data +="&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(moneyPrefs.getString("number", "0"), "UTF-8");
        data +="&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(otpInput.getText().toString(), "UTF-8");


        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Please wait.");
        progressDialog.setMessage("Loading.........");
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        // Not cancelable, so only onResponse can close it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        PostRequestTask postRequestTask = new PostRequestTask(this);
        postRequestTask.execute(data, verifyUrl);

    }
}
