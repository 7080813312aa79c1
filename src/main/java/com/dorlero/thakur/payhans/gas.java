/*
 * Lets the user pay a gas bill through the same steps as the electricity screen. A spinner label
 * becomes an operator id, and the id, amount, service number and session key are posted by
 * PostRequestTask, with onResponse getting the reply. Ten seconds later the reply's transaction id
 * is posted by TransactionStatusTask, whose answer becomes a notification and a toast. onCreate
 * must run before the pay click because it binds the fields and builds the progress dialog.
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

public class gas extends android.support.v7.app.AppCompatActivity implements ResponseListener {

    SharedPreferences prefs;
    JSONObject responseJson;
    EditText numberInput,amountInput;
    Spinner operatorSpinner;
    /**
     * Static and shared by all instances. The latest onCreate sets it, and both gas and onResponse
     * use it.
     */
    static ProgressDialog progressDialog=null;
    String responseLine,txnId,statusText;

    /**
     * Turns the selected label into the server's operator id by exact, case-sensitive match. Only
     * five labels are known, and any other text leaves 0, which is then sent as operator_id=0. A
     * null selection throws in toString and ends in the caller's "Fill all the details" toast.
     */
    private int getOperatorId()
    {
        String  operatorName=operatorSpinner.getSelectedItem().toString();
        int operatorId=0;

        switch (operatorName)
        {
            case "MAHANAGAR GAS LIMITED":
                operatorId=106;
                break;

            case "IGL (INDRAPRAST GAS LIMITED)":
                operatorId=107;
                break;

            case "GUJARAT GAS COMPANY LIMITED":
                operatorId=108;
                break;

            case "ADANI GAS":
                operatorId=109;
                break;

            case "GSPC GAS":
                operatorId=110;
                break;
        }
        return operatorId;
    }

    /**
     * Dismisses the dialog, then parses the reply. A non-JSON body, such as the "no internet" text
     * PostRequestTask returns after a failure, or a missing "msg", ends in the catch with a "no
     * internet" toast and no status query.
     */
    @Override
    public void onResponse(String output) {

        try {

            progressDialog.dismiss();
            responseJson = new JSONObject(output);
            String msg=responseJson.getString("msg");
            // This exact message sends the user to the login screen and finishes this activity.
            if(msg.equals("Session Key Not Valid"))
            {
                startActivity(new Intent(this,login.class));
                finish();
            }
            final JSONObject reply = responseJson;
            // Query the transaction status after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("goku","handler");
                    try {
                        txnId=reply.getString("txn_id");
                        new TransactionStatusTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 10000);
            Toast.makeText(this,responseJson.getString("msg") ,Toast.LENGTH_LONG).show();

        } catch (JSONException e) {

            Toast.makeText(this, "no internet",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Click handler for the pay button. Both numbers are parsed first, so a blank or non-numeric
     * field throws before the dialog appears, and the catch then shows "Fill all the details".
     * Example: service number "0042" and amount "250" with the label mapped to 106 give
     * operator_id=106&txn_amt=250&service_number=42&sk= followed by the stored key, or "0" if
     * there is none.
     */
    public void gas(View view)
    {
        try {
            prefs = getSharedPreferences("session", MODE_PRIVATE);
            long serviceNumber = Long.parseLong(numberInput.getText().toString());
            int txnAmount = Integer.parseInt(amountInput.getText().toString());
            int operatorId=getOperatorId();
            String data = "";
            data += URLEncoder.encode("operator_id", "UTF-8") + "=" + URLEncoder.encode(operatorId+"", "UTF-8");
            data += "&" + URLEncoder.encode("txn_amt", "UTF-8") + "=" + URLEncoder.encode(txnAmount+"", "UTF-8");
            data += "&" + URLEncoder.encode("service_number", "UTF-8") + "=" + URLEncoder.encode(serviceNumber+"", "UTF-8");
            data += "&" + URLEncoder.encode("sk", "UTF-8") + "=" + URLEncoder.encode(prefs.getString("sk", "0"), "UTF-8");
            String url = "https://api.payments.example/web/gas-bill-pay";
            Log.e("url", url);
            // The dialog is not cancelable, so it stays until onResponse dismisses it.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            new PostRequestTask(gas.this).execute(data, url);
        }catch(Exception e)
        {
            Toast.makeText(this,"Fill all the details",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas);
        // Must be set before gas can be clicked, since gas calls the dialog without a null check.
        progressDialog=new ProgressDialog(this);
        numberInput=(EditText)findViewById(R.id.number);
        amountInput=(EditText)findViewById(R.id.amount);
        operatorSpinner=(Spinner)findViewById(R.id.spinner1);
    }

    /**
     * Posts the current txnId, read when doInBackground runs, to the status endpoint. On success
     * the JSON "msg" becomes the notification text.
     */
    private class TransactionStatusTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super .onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn=null;
            String urlString="https://payments.example/Dashboard/backend/transaction_status_mobile.php";
            try {
                URL url=new URL(urlString);
                conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream=conn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String data="";
                data += URLEncoder.encode("txn_id", "UTF-8") + "=" + URLEncoder.encode(txnId, "UTF-8");
                Log.d("test","txn_id"+txnId);

                writer.write(data);
                writer.flush();
                writer.close();
                InputStream inputStream=conn.getInputStream();
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder=new StringBuilder();
                // Lines are joined with no separator and trimmed, so a multi-line JSON reply still
                // parses.
                while((responseLine=reader.readLine())!=null)
                {
                    stringBuilder.append(responseLine);
                }
                reader.close();
                inputStream.close();
                outputStream.close();
                conn.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null result from a failed request ends here with nothing shown.
            if (response == null) return;
            statusText=response;
            Log.d("msg",statusText);
            try {
                responseJson=new JSONObject(statusText);
                NotificationCompat.Builder builder= new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(responseJson.getString("msg"));
                Intent intent=new Intent(gas.this,ShowTransactions.class);
                TaskStackBuilder taskStackBuilder=TaskStackBuilder.create(getApplicationContext());
                // The back stack comes from the parent chain declared for language, with
                // ShowTransactions on top.
                taskStackBuilder.addParentStack(language.class);
                taskStackBuilder.addNextIntent(intent);
                PendingIntent pendingIntent=taskStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 is shared with the electricity screen's status notifications, so each new
                // one replaces the last.
                notificationManager.notify(1,builder.build());
                Toast.makeText(gas.this,responseJson.getString("msg"),Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
