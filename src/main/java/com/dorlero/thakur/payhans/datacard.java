/*
 * Data card recharge screen. The datacard button handler reads the number, amount and selected
 * operator, posts them with the stored session key, and shows a blocking dialog until onResponse
 * gets the reply. onResponse shows the server message, then schedules a status check that, 15
 * seconds later, reads txn_id from that same reply and runs TransactionStatusTask. The task posts
 * the id off the main thread. Its result becomes a notification that opens the transaction list,
 * plus a toast. onCreate must run first, because it creates the shared dialog and finds the input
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

public class datacard extends AppCompatActivity implements ResponseListener{

    SharedPreferences session;
    /**
     * Holds the last parsed reply; both the recharge reply and the later status reply are written
     * here.
     */
    JSONObject response;
    String txnId;
    /**
     * Scratch buffer for the status read loop, written on the background thread.
     */
    String line;
    String result;

    EditText numberInput;
    EditText amountInput;
    Spinner operatorSpinner;

    /**
     * Maps the spinner's label text to the operator id the server expects. Matching is exact and
     * case-sensitive, so any label not listed leaves 0. With no selection, getSelectedItem returns
     * null and toString throws, which the caller's catch reports as missing details.
     */
    private int getOperatorCode(){
        int operatorCode = 0;
        String operatorName = operatorSpinner.getSelectedItem().toString();
        switch (operatorName){
            case "BSNL DATACARD":
                operatorCode = 42;
                break;
            case "IDEA DATACARD":
                operatorCode = 43;
                break;
            case "MTNL DELHI DATACARD":
                operatorCode = 50;
                break;
            case "MTNL MUMBAI DATACARD":
                operatorCode = 51;
                break;
            case "RELIANCE CDMA DATACARD":
                operatorCode = 45;
                break;
            case "TATA INDICOM CDMA DATACARD":
                operatorCode = 49;
                break;
            case "VIDEOCON DATACARD":
                operatorCode = 52;
                break;
            case "VODAFONE DATACARD":
                operatorCode = 44;
                break;
            case "AIRTEL DATACARD":
                operatorCode = 41;
                break;
            case "MTS DATACARD":
                operatorCode = 47;
                break;
            case "TELENOR DATACARD":
                operatorCode = 46;
                break;
            case "AIRCEL DATACARD":
                operatorCode = 48;
                break;
        }
        return operatorCode;
    }


    @Override
    public void onResponse(String res) {
        Log.e("datacard", res);
        try {
            // The dialog is dismissed first, so it closes even when the reply fails to parse.
            progressDialog.dismiss();
            response = new JSONObject(res);
            // If the reply lacks msg, getString throws, and the catch reports it as no internet.
            if (response.getString("msg").equals("Session Key Not Valid")){
                Intent intent = new Intent(this, login.class);
                startActivity(intent);
                finish();
            }
            // The final copy lets the delayed runnable read this reply even if response is
            // overwritten before it runs.
            final JSONObject reply = response;
            Handler handler = new Handler();
            // Handler() binds to the calling thread's looper. The runnable fires after 15000 ms;
            // if the reply has no txn_id, the exception is only logged and no status check runs.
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
            }, 15000);

            Log.d("json2", response.getString("msg"));
            Toast.makeText(this, response.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(this,"no internet",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Button handler. An empty or non-numeric number or amount, an amount outside int range, or no
     * spinner selection throws before the dialog opens, and the catch shows "Fill all the
     * details". Parsing the number as a long drops leading zeros, so "0987" is sent as 987.
     */
    public void datacard(View view){

        try {

            String urlParameters;
            session = getSharedPreferences("session", MODE_PRIVATE);

            long number = Long.parseLong(numberInput.getText().toString());
            int amount = Integer.parseInt(amountInput.getText().toString());
            int operatorCode = getOperatorCode();
            // Field order is operator_id, txn_amt, mobile, sk, joined by "&". For example,
            // operator 41 with amount 100 starts "operator_id=41&txn_amt=100". A missing session
            // key sends "0".
            urlParameters = URLEncoder.encode("operator_id", "UTF-8") + "="
                    + URLEncoder.encode(""+operatorCode, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("txn_amt", "UTF-8") + "="
                    + URLEncoder.encode(""+amount, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
                    + URLEncoder.encode(""+number, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("sk", "UTF-8") + "="
                    + URLEncoder.encode(session.getString("sk","0"), "UTF-8");

            String url = "https://api.wallet-app.example/web/datacard-recharge";
            Log.e("abc",url);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            // Not cancelable, so only onResponse closes the dialog; until then the user cannot
            // interact with the screen.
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
     * Static, so it is shared across instances; each onCreate replaces it with a dialog bound to
     * the newest instance.
     */
    static ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacard);

        progressDialog = new ProgressDialog(this);

        numberInput = (EditText) findViewById(R.id.number);
        amountInput = (EditText) findViewById(R.id.amount);
        operatorSpinner = (Spinner) findViewById(R.id.spinner1);
    }


    /**
     * Queries transaction status for the saved txnId. AsyncTask runs doInBackground on a worker
     * thread and onPostExecute back on the main thread, where showStatus can post notifications
     * and toasts.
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
                // txnId is read on the worker thread; the delayed runnable sets it just before
                // calling execute.
                String post_data = URLEncoder.encode("txn_id", "UTF-8") + "=" + URLEncoder.encode(txnId, "UTF-8");
                Log.d("test","txn_id"+txnId);

                writer.write(post_data);
                writer.flush();
                writer.close();
                // Reading the input stream completes the request and waits for the reply. readLine
                // strips line breaks, so the lines are joined with no separators.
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
            // null means the request failed; showStatus returns without notifying.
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
            if (result == null) return;
            datacard.this.result = result;

            Log.d("msg", datacard.this.result);

            try {
                response = new JSONObject(datacard.this.result);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(response.getString("msg"));
                Intent intent = new Intent(datacard.this, ShowTransactions.class);
                TaskStackBuilder tsb = TaskStackBuilder.create(getApplicationContext());
                tsb.addParentStack(language.class);
                tsb.addNextIntent(intent);

                // Tapping the notification opens the transaction list with a back stack built from
                // the parents declared for language. FLAG_UPDATE_CURRENT with request code 0
                // reuses and updates one pending intent.
                PendingIntent resultPending = tsb.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultPending);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Fixed id 1, so each new status replaces the previous notification instead of
                // adding another.
                nm.notify(1, builder.build());
                Toast.makeText(datacard.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
