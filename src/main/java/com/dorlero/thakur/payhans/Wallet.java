/*
 * Activity for sending money from the wallet to a mobile number. onCreate opens the session
 * preferences. onSendMoney reads the receiver mobile, amount and comments fields plus the stored
 * sk and org_id, and starts SendMoneyTask. The task POSTs these as form fields on a background
 * thread and returns the trimmed reply or null. onPostExecute, on the UI thread, shows a toast for
 * null, or parses the reply as JSON and toasts its msg and current_balance, keeping the reply and
 * parsed object in the activity's response and json fields.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends android.support.v7.app.AppCompatActivity {
    String line, response;
    SharedPreferences prefs;
    JSONObject json;

    // Notifications
    public void notification(View view) {
        Intent i = new Intent(this, notification.class);
        startActivity(i);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transfer);
        // Session Data
        prefs = getSharedPreferences("session", MODE_PRIVATE);


    }

    // Add Payment
    public void onSendMoney(View view)
    {
        EditText mobile = (EditText) findViewById(R.id.edit_no1);
        EditText amount = (EditText) findViewById(R.id.edit_no2);
        EditText comments = (EditText) findViewById(R.id.edit_no);
        // Missing keys fall back to "0", so an empty session still sends a request, with sk and
        // org_id both "0".
        String sk = prefs.getString("sk", "0");
        String org_id = prefs.getString("org_id", "0");

        SendMoneyTask sendMoneyTask = new SendMoneyTask();
        // Argument order matters: doInBackground reads index 0 as sk, 1 as receiver mobile, 2 as
        // amount, 3 as comments and 4 as org_id. Field text is sent as typed, with no check for
        // empty or numeric input.
        sendMoneyTask.execute(sk,  mobile.getText().toString(), amount.getText().toString(), comments.getText().toString(),org_id);
    }

    // Sending Money
    private class SendMoneyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String strUrl = "https://wallet-service.example/Dashboard/backend/testing_wallet.php";

            try
            {
                Log.d("test", "1");
                URL url = new URL(strUrl);
                Log.d("test", "2");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                Log.d("test", "3");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Each name and value is URL-encoded, so a comment such as "a&b" goes out as a%26b
                // and cannot split into another field.
                String data = URLEncoder.encode("sk", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" +
                        URLEncoder.encode("receiver_mobile", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                        URLEncoder.encode("txn_amt", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" +
                        URLEncoder.encode("comments", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&" +
                        URLEncoder.encode("org_id", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");
                Log.d("test", "4");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                Log.d("test", "5");

                InputStream inputStream = urlConnection.getInputStream();
                Log.d("test", "6");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Reads into the activity's line field. Lines are joined with no separator and
                // trim then strips outer whitespace, so a reply spread over several lines arrives
                // as one string.
                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                Log.d("test", "7");
                bufferedReader.close();
                Log.d("test", "8");
                inputStream.close();
                outputStream.close();
                Log.d("test", "9");
                urlConnection.disconnect();
                Log.d("test", "10");

                return stringBuilder.toString().trim();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Reached after a printed IOException or MalformedURLException. onPostExecute turns
            // this null into the no-internet toast.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                Toast.makeText(Wallet.this, "no internet", Toast.LENGTH_SHORT).show();
                return;
            }
            Wallet.this.response = response;
            Log.d("json2", Wallet.this.response);

            try {

                json = new JSONObject(Wallet.this.response);
                // getString throws JSONException if msg is missing, so neither toast shows. If
                // only current_balance is missing, the msg toast shows and the balance toast does
                // not.
                Toast.makeText(Wallet.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                Toast.makeText(Wallet.this, "New Balance : "+ json.getString("current_balance"), Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
