/*
 * Lets the user pay an electricity bill. A spinner label is mapped to a numeric operator id, and
 * the id, amount, service number and stored session key are posted through PostRequestTask, with
 * the reply coming back to onResponse. Ten seconds after a reply, the transaction id from it is
 * posted to a status endpoint by TransactionStatusTask, whose answer is shown as a notification
 * and a toast. onCreate must run first, since it binds the input fields and creates the progress
 * dialog that electricity shows and onResponse dismisses. The reply JSON and the transaction id
 * are kept in fields shared between these steps.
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

public class electricity extends  android.support.v7.app.AppCompatActivity implements  ResponseListener {

    SharedPreferences prefs;
    JSONObject responseJson;
    EditText numberInput,amountInput;
    Spinner operatorSpinner;
    /**
     * Static, so it is shared by every instance of this activity. Each onCreate replaces it with a
     * dialog tied to the newest instance, which onResponse then dismisses.
     */
    static ProgressDialog progressDialog=null;
    /**
     * txnId is written by the delayed runnable just before TransactionStatusTask starts, and that
     * task reads it. responseLine is the task's read-loop variable.
     */
    String responseLine,txnId,statusText;

    /**
     * Maps the spinner's selected label to the operator id the server expects. The match is exact
     * and case-sensitive, since a String switch uses equals. A label with no case, even one
     * differing by a single character, falls through, and 0 is returned and sent as operator_id=0.
     * With no item selected, getSelectedItem returns null and toString throws, which the caller's
     * catch turns into the "Fill all the details" toast.
     */
    private int getOperatorId()
    {
        String  operatorName=operatorSpinner.getSelectedItem().toString();
        int operatorId=0;

        switch(operatorName)
        {
            case "MSEDC LIMITED":
                operatorId=77;
                break;
            case "BEST MUMBAI":
                operatorId=76;
                break;
            case "SOUTHERN POWER DISTRIBUTION COMPANY OF TELANGANA LIMITED":
                operatorId=75;
                break;
            case "NORTH DELHI POWER LIMITED (TATA POWER DELHI)":
                operatorId=74;
                break;
            case "BSES RAJDHANI":
                operatorId=72;
                break;
            case "BSES YAMUNA":
                operatorId=73;
                break;
            case "RELIANCE ENERGY (MUMBAI)":
                operatorId=71;
                break;
            case "RAJASTHAN VIDYUT VITRAN NIGAM LIMITED":
                operatorId=78;
                break;
            case "SOUTHERN POWER DISTRIBUTION COMPANY LTD OF ANDHRA PRADESH( APSPDCL)":
                operatorId=79;
                break;
            case "TORRENT POWER":
                operatorId=80;
                break;
            case "BESCOM BANGALORE" :
                operatorId=81;
                break;
            case "MADHYA PRADESH MADHYA KSHETRA VIDYUT VITARAN COMPANY LIMITED - BHOPAL":
                operatorId=82;
                break;
            case "NOIDA POWER COMPANY LIMITED":
                operatorId=83;
                break;
            case "MADHYA PRADESH PASCHIM KSHETRA VIDYUT VITARAN INDORE" :
                operatorId=84;
                break;
            case "CALCUTTA ELECTRICITY SUPPLY LTD":
                operatorId=85;
                break;
            case "CHHATTISGARH STATE ELECTRICITY BOARD":
                operatorId=86;
                break;
            case "INDIA POWER CORPORATION LIMITED":
                operatorId=87;
                break;
            case "JAMSHEDPUR UTILITIES AND SERVICES COMPANY LIMITED":
                operatorId=88;
                break;
            case "MSEB MUMBAI":
                operatorId=89;
                break;
            case "MGVCL GUJARAT":
                operatorId=90;
                break;
            case "DGVCL GUJARAT":
                operatorId=91;
                break;
            case "PGVCL GUJARAT":
                operatorId=92;
                break;
            case "UGVCL GUJARAT":
                operatorId=93;
                break;
            case "JAIPUR VIDYUT VITRA NNIGAM LTD":
                operatorId=94;
                break;
            case "JODHPUR VIDYUT VITRAN NIGAM LTD":
                operatorId=95;
                break;
            case "BHAGALPUR ELECTRICITY PRIVATE LIMITED":
                operatorId=96;
                break;
            case "DNHPD" :
                operatorId=97;
                break;
            case "TRIPURA STATE ELECTRICITY BOARD":
                operatorId=98;
                break;
            case "MP MADHYA KSHETRA BHOPAL":
                operatorId=99;
                    break;
            case "MP PRADESH INDORE RURAL" :
                operatorId=100;
                break;
            case "MADHYA PRADESH POORV KSHETRA JABALPUR":
                operatorId=101;
                break;
            case "DAMAN AND DIU ELECTRICITY":
                operatorId=102;
                break;
            case "MEGHALAYA ELECTRICITY":
                operatorId=103;
                break;
            case "ODISHA DISCOM":
                operatorId=104;
                break;
            case "AJMER VIDYUT":
                operatorId=105;
                break;

        }
        return operatorId;
    }

    /**
     * Handles the reply to the bill-pay post. The dialog is dismissed first, so it goes away even
     * when parsing fails. A body that is not JSON, including the "no internet" fallback from
     * PostRequestTask, or one without "msg", lands in the catch, and only a "no internet" toast is
     * shown.
     */
    @Override
    public void onResponse(String output) {

        try {

            progressDialog.dismiss();
            responseJson = new JSONObject(output);
            String msg=responseJson.getString("msg");
            // On this exact server message the user is sent to the login screen and this activity
            // is finished.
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
            Toast.makeText(this,responseJson.getString("msg"),Toast.LENGTH_LONG).show();

        } catch (JSONException e) {

            Toast.makeText(this, "no internet",Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Click handler for the pay button. Parsing comes first, so an empty or non-numeric field, or
     * an amount past Integer.MAX_VALUE, throws before anything is shown, and the catch shows "Fill
     * all the details". Parsing also normalises the service number: "0012345" is sent as 12345.
     */
    public void electricity(View view)
    {
        try {
            prefs= getSharedPreferences("session", MODE_PRIVATE);
            long serviceNumber=Long.parseLong(numberInput.getText().toString());
            int txnAmount=Integer.parseInt(amountInput.getText().toString());
            int operatorID=getOperatorId();
            String data = "";
            // Builds a form body with each key and value URL-encoded, for example
            // operator_id=77&txn_amt=500&service_number=12345&sk= followed by the stored key. With
            // no stored key the sk value is "0".
            data += URLEncoder.encode("operator_id", "UTF-8") + "=" + URLEncoder.encode(operatorID+"", "UTF-8");
            data += "&" + URLEncoder.encode("txn_amt", "UTF-8") + "=" + URLEncoder.encode(txnAmount+"", "UTF-8");
            data += "&" + URLEncoder.encode("service_number", "UTF-8") + "=" + URLEncoder.encode(serviceNumber+"", "UTF-8");
            data += "&" + URLEncoder.encode("sk", "UTF-8") + "=" + URLEncoder.encode(prefs.getString("sk","0"), "UTF-8");
            String url="https://api.payments.example/web/electricity-bill-pay";
            Log.e("abc", url);
            // The dialog is not cancelable, so it stays up until onResponse dismisses it when the
            // post finishes.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            // The activity itself is the listener, so onResponse receives the reply on the main
            // thread.
            new PostRequestTask(electricity.this).execute(data, url);
        }catch(Exception e)
        {
            Toast.makeText(this,"Fill all the details",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity);
        // Creates the shared dialog before any click can reach electricity, which calls methods on
        // it without a null check.
        progressDialog=new ProgressDialog(this);
        numberInput=(EditText)findViewById(R.id.number);
        amountInput=(EditText)findViewById(R.id.amount);
        operatorSpinner=(Spinner)findViewById(R.id.spinner1);
    }

    /**
     * Posts txnId to the status endpoint and turns the reply into a notification. It reads txnId
     * from the outer activity when doInBackground runs, so the field must be set before execute,
     * as the delayed runnable does.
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
                // Lines are joined with no separator and then trimmed, so a JSON reply split over
                // several lines still parses as one object.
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

            // Reached only after a caught exception, for example when the server cannot be
            // reached. onPostExecute then does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null) return;
            statusText=response;
            Log.d("msg",statusText);
            try {
                responseJson=new JSONObject(statusText);
                // The notification text is the server's "msg". A missing key throws before
                // anything is posted.
                NotificationCompat.Builder builder= new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(responseJson.getString("msg"));
                Intent intent=new Intent(electricity.this,ShowTransactions.class);
                TaskStackBuilder taskStackBuilder=TaskStackBuilder.create(getApplicationContext());
                // addParentStack puts the parent chain declared for language under the
                // ShowTransactions intent, so Back from the notification's screen walks that
                // chain.
                taskStackBuilder.addParentStack(language.class);
                taskStackBuilder.addNextIntent(intent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its contents each time.
                PendingIntent pendingIntent=taskStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 is used for every status notification, so a newer one replaces the previous
                // one rather than adding another.
                notificationManager.notify(1,builder.build());
                Toast.makeText(electricity.this,responseJson.getString("msg"),Toast.LENGTH_SHORT).show();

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
