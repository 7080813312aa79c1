/*
 * DTH recharge screen, laid out like the data card screen. The dth button handler reads the
 * account number, amount and selected operator, posts them with the session key, and blocks with a
 * dialog until onResponse gets the reply. onResponse shows the server message and, 10 seconds
 * later, takes txn_id from that reply and starts TransactionStatusTask. The task posts the id off
 * the main thread and turns the result into a notification that opens the transaction list.
 * onCreate must run before the button, because it creates the shared dialog and finds the input
 * views.
 */
package com.dorlero.thakur.payhans;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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

public class dth extends AppCompatActivity implements ResponseListener{

    SharedPreferences session;
    /**
     * Last parsed reply; both the recharge callback and showStatus overwrite it.
     */
    JSONObject response;
    EditText numberInput;
    EditText amountInput;
    Spinner operatorSpinner;
    String result;
    String txnId;
    /**
     * Buffer for the status read loop, assigned on the worker thread.
     */
    String line;
    /**
     * Turns the spinner label into the operator id sent as operator_id. Matching is exact text; an
     * unlisted label gives 0, and no selection throws, which the handler's catch reports as
     * missing details.
     */
    private int getOperatorCode(){
        int operatorCode = 0;
        String operatorName = operatorSpinner.getSelectedItem().toString();
        switch (operatorName){
            case "AIRTEL DIGITAL TV":
                operatorCode = 20;
                break;
            case "BIG TV":
                operatorCode = 21;
                break;
            case "DISH TV":
                operatorCode = 22;
                break;
            case "SUN DIRECT":
                operatorCode = 23;
                break;
            case "TATA SKY":
                operatorCode = 24;
                break;
            case "VIDEOCON D2H":
                operatorCode = 25;
                break;
        }
        return operatorCode;
    }


    @Override
    public void onResponse(String res) {
        try {
            // Dismissing before parsing closes the dialog even for a malformed reply.
            progressDialog.dismiss();
            response = new JSONObject(res);
            // A reply without msg throws here and is reported as no internet.
            if (response.getString("msg").equals("Session Key Not Valid")){
                Intent intent = new Intent(this, login.class);
                startActivity(intent);
                finish();
            }
            // Captured as final so the delayed runnable reads this reply even if response changes
            // before it fires.
            final JSONObject reply = response;
            Handler handler = new Handler();
            // The status check waits 10000 ms on this thread's looper. A reply without txn_id is
            // only logged and never checked.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("goku","handler");
                    try {
                        txnId = reply.getString("txn_id");
                        new TransactionStatusTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 10000);

            Toast.makeText(this, response.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(this,"no internet",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Button handler. Empty or non-numeric input, an amount beyond int range, or no operator
     * selected throws before the dialog shows, and the catch asks for all details. The account
     * number is parsed as a long, so "00456" is sent as 456.
     */
    public void dth(View view){

        try {

            String urlParameters;
            session = getSharedPreferences("session", MODE_PRIVATE);

            long number = Long.parseLong(numberInput.getText().toString());
            int amount = Integer.parseInt(amountInput.getText().toString());
            int operatorCode = getOperatorCode();
            urlParameters = URLEncoder.encode("operator_id", "UTF-8") + "="
                    + URLEncoder.encode(""+operatorCode, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("txn_amt", "UTF-8") + "="
                    + URLEncoder.encode(""+amount, "UTF-8");
            // Unlike the data card screen, the number goes out as dth_acc. The full body is
            // operator_id, txn_amt, dth_acc, sk, with "0" for a missing session key.
            urlParameters += "&" + URLEncoder.encode("dth_acc", "UTF-8") + "="
                    + URLEncoder.encode(""+number, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("sk", "UTF-8") + "="
                    + URLEncoder.encode(session.getString("sk","0"), "UTF-8");

            String url = "https://api.wallet-app.example/web/dth-recharge";
            Log.e("abc",url);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            // Not cancelable; only onResponse dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            new PostRequestTask(this).execute(urlParameters,url);

        }
        catch (Exception e){
            Toast.makeText(this, "Fill all the details", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Static field shared by all instances; each onCreate points it at a fresh dialog for the
     * current activity.
     */
    static ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);


        progressDialog = new ProgressDialog(this);

        numberInput = (EditText) findViewById(R.id.number);
        amountInput = (EditText) findViewById(R.id.amount);
        operatorSpinner = (Spinner) findViewById(R.id.spinner1);




    }

    /**
     * Posts txnId to the status endpoint on a worker thread and hands the text to showStatus on
     * the main thread.
     */
    private class TransactionStatusTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                URL url = new URL("https://wallet-app.example/Dashboard/backend/transaction_status_mobile.php");

                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);


                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                // txnId is read here; the delayed runnable sets it immediately before execute.
                String post_data = URLEncoder.encode("txn_id", "UTF-8") + "=" + URLEncoder.encode(txnId, "UTF-8");
                Log.d("test","txn_id"+txnId);

                writer.write(post_data);
                writer.flush();
                writer.close();
                // Getting the input stream finishes the request and blocks for the reply. Lines
                // are concatenated without their line breaks.
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();

                while((line=reader.readLine())!=null){
                    sb.append(line);
                }
                reader.close();
                is.close();
                os.close();
                con.disconnect();

                return sb.toString().trim();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after a logged network error; showStatus treats null as nothing to show.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result){
            showStatus(result);
        }

        protected void showStatus(String result){
            // A null result leaves this.result unchanged and posts nothing.
            if (result == null) return;
            dth.this.result = result;

            Log.d("msg", dth.this.result);

            try {
                response = new JSONObject(dth.this.result);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(response.getString("msg"));
                Intent intent = new Intent(dth.this, ShowTransactions.class);
                TaskStackBuilder tsb = TaskStackBuilder.create(getApplicationContext());
                tsb.addParentStack(language.class);
                tsb.addNextIntent(intent);

                // The pending intent opens the transaction list over the parent chain declared for
                // language; request code 0 with FLAG_UPDATE_CURRENT updates the same one each
                // time.
                PendingIntent resultPending = tsb.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPending);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Notification id 1 matches the data card screen, so a status from either screen
                // replaces the other's notification.
                nm.notify(1, builder.build());
                Toast.makeText(dth.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
