/*
 * Runs an insurance payment screen in two network stages that share fields. A tap calls
 * insurance(View), which form-encodes a request body, shows the static spinner dialog and passes
 * body and URL to a PostRequestTask with this activity as its ResponseListener. onResponse
 * dismisses the dialog, parses the reply as JSON, toasts its msg and schedules a status check ten
 * seconds later using that reply's txn_id. TransactionStatusTask posts the id off the main thread
 * and shows the answer's msg as a notification and a toast.
 */
package com.dorlero.thakur.payhans;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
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

public class insurance extends AppCompatActivity implements ResponseListener {
    SharedPreferences sessionPrefs;
    /**
     * Static, so every instance of this activity shares one reference; each onCreate replaces it
     * with a dialog bound to that instance, and insurance(View) and onResponse act on whichever
     * was made last.
     */
    static ProgressDialog progressDialog = null;
    EditText dob, number, amount;
    Spinner operatorSpinner;
    JSONObject jsonResponse;
    String txnId;
    String response;
    String line;
    /**
     * Click handler for the submit view; the body carries a single retailer field with a fixed
     * value, and the input fields found in onCreate are not read here.
     */
    public  void insurance(View view) {
        try {
            sessionPrefs = getSharedPreferences("session", Context.MODE_PRIVATE);
            String data = URLEncoder.encode("retailer", "UTF-8") + "=" + URLEncoder.encode("182", "UTF-8");
            String url = "https://api.recharge-portal.example/web/get-retailer-balance";
            Log.e("abc",url);

            // setCancelable(false) keeps the dialog on screen until onResponse dismisses it, which
            // blocks a second tap mid-request.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            PostRequestTask task = new PostRequestTask(insurance.this);
            task.execute(new String[]{data, url});
        } catch(Exception e){
            Log.e("resolve", e.toString());
            Toast.makeText(insurance.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the raw reply text; the dialog is dismissed before parsing so it closes even when
     * the reply is not JSON.
     */
    @Override
    public void onResponse(String response) {
        try{
            progressDialog.dismiss();
            // A reply that is not a JSON object, or has no msg, throws JSONException and ends in
            // the no internet toast, with no status check scheduled.
            jsonResponse = new JSONObject(response);
            if(jsonResponse.getString("msg").equals("Session Key Not Valid")){
                Intent intent = new Intent(insurance.this,login.class);
                startActivity(intent);
                finish();
            }
            // Captured in a final local for the anonymous Runnable, so the check uses this reply
            // even if jsonResponse is overwritten before it fires.
            final JSONObject reply = jsonResponse;
            Handler handler = new Handler();
            // Poll the transaction status after a delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("goku","handler");
                    try {
                        // A reply without txn_id throws here and the check is skipped after
                        // printing the trace.
                        txnId = reply.getString("txn_id");
                        // An AsyncTask instance can execute only once, so each check builds a new
                        // one; fetchStatus reads the txnId field set just above rather than these
                        // params.
                        new TransactionStatusTask().execute(new String[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },10000L);

            Toast.makeText(insurance.this, jsonResponse.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException jsonException){
            Toast.makeText(insurance.this, "no internet",Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance);
        progressDialog = new ProgressDialog(this);
        number = (EditText) findViewById(R.id.number);
        dob = (EditText) findViewById(R.id.dob);
        amount = (EditText) findViewById(R.id.amount);
        operatorSpinner = (Spinner) findViewById(R.id.spinner1);


    }
    /**
     * Raw AsyncTask: doInBackground runs fetchStatus on a worker thread and onPostExecute passes
     * its String result, possibly null, to showStatus on the main thread. The casts hold because
     * execute is given a String[] and fetchStatus returns a String.
     */
    private class TransactionStatusTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showStatus((String)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        protected void updateProgress( Void... values) {
            super.onProgressUpdate(values);

        }

        /**
         * A null result, which fetchStatus returns after any I/O failure, ends here with no
         * notification or toast.
         */
        protected void showStatus(String o) {
            if (o == null) return;
            response = o;
            Log.d("msg",response);
            try {
                jsonResponse = new JSONObject(response);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(jsonResponse.getString("msg"));
                Intent mainIntent = new Intent(insurance.this, ShowTransactions.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addParentStack(language.class);
                stackBuilder.addNextIntent(mainIntent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 1 is fixed, and landline uses the same id, so each new status replaces the
                // previous notification.
                notificationManager.notify(1, builder.build());
                Toast.makeText(insurance.this,jsonResponse.getString("msg"),Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        protected String fetchStatus(String... params) {
            try{
                URL url = new URL("https://recharge-portal.example/Dashboard/backend/transaction_status_mobile.php");

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                String data = URLEncoder.encode("txn_id", "UTF-8") + "=" + URLEncoder.encode(txnId, "UTF-8");
                Log.d("test","txn_id"+txnId);
                bw.write(data);
                bw.flush();
                bw.close();
                // getInputStream completes the request; an HTTP error status makes it throw
                // IOException, which leads to the null return.
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                // readLine drops line endings and lines are appended with no separator, so the two
                // lines {"msg": and "ok"} join into {"msg":"ok"}.
                while((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                is.close();
                os.close();
                urlConnection.disconnect();
                return sb.toString().trim();
            } catch(MalformedURLException e){
                e.printStackTrace();
            } catch(IOException ioException){
                ioException.printStackTrace();
            }
            return null;
        }
    }



}
