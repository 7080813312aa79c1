/*
 * Runs a mobile recharge and bill payment screen: it looks up plans for a typed number, asks for
 * an MPIN, and then sends the payment form. When the number reaches 10 digits, OperatorLookup
 * fills operatorCode and circleCode and chains to OffersFetcher, whose JSON renderPlans turns into
 * tappable rows that fill the amount. onShowPopup reveals the MPIN box, and mpinCheck starts
 * MpinVerifier; a status of "0" leads to mobile(), which posts the form to the apiUrl that check()
 * picked, and onResponse schedules TransactionStatusTask to raise a notification. All tasks share
 * the fields response, responseText and line, and the static progressDialog stays up from
 * mpinCheck until a step in that chain dismisses it.
 */
package com.dorlero.thakur.payhans;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that onItemSelected can copy a plan amount from amounts by
 * position. It implements ResponseListener so that PostRequestTask, which is given this activity
 * in mobile(), has an onResponse to reach.
 */
public class mobile extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ResponseListener {

    RadioButton postpaidButton, prepaidButton;
    Spinner operatorSpinner, planTypeSpinner;
    EditText numberInput, amountInput, mpinInput;
    /**
     * The last parsed reply. MpinVerifier, OperatorLookup, TransactionStatusTask and onResponse
     * each overwrite it, and the delayed runnable in onResponse reads txn_id from whatever is
     * stored here when it fires.
     */
    JSONObject response;
    ArrayAdapter operatorAdapter;
    String responseText;
    String txnId;
    /**
     * line is the read buffer that every task's response loop writes to. operatorCode and
     * circleCode start empty and are sent empty to the offers request until OperatorLookup parses
     * a reply. offersJson holds the raw text of the last offers reply.
     */
    String line,operatorCode="",circleCode="",offersJson;
    TextView topUpLabel;
    int selectedIndex;
    /**
     * Plan amounts in whole rupees, indexed by their position in the last offer list. There are 30
     * zeros until renderPlans stores values or replaces the array with a longer one.
     */
    int[] amounts=new int[30];
    /**
     * Starts at the postpaid endpoint to match the initial form; check() switches it between
     * postpaid and prepaid before mobile() posts to it.
     */
    String apiUrl = "https://api.rechargehub.example/web/postpaid-bill-pay";
    /**
     * Plan category code sent as typ to the offers request. onShowCategoryPlans sets it from the
     * tapped label, and it starts as the top-up code.
     */
    String category="TUP";
    /**
     * Loaded with getSharedPreferences("session") before each read; user_id and sk fall back to
     * "0" when absent.
     */
    SharedPreferences session;

    /**
     * Static, but onCreate assigns a new dialog bound to this activity. mpinCheck and mobile()
     * configure and show it.
     */
    static ProgressDialog progressDialog = null;

    /**
     * Maps the operator spinner's label to the numeric id sent as operator_id. A label must match
     * a case exactly, including spaces and case; for example, "JIO" gives 65.
     */
    private int getOperatorId(){
        int operatorId;
        switch(operatorSpinner.getSelectedItem().toString()) {
            case "AIRTEL":
                operatorId = 1;
                break;
            case "IDEA":
                operatorId = 2;
                break;
            case "AIRCEL":
                operatorId = 3;
                break;
            case "MTS":
                operatorId = 4;
                break;
            case "RELIANCE GSM":
                operatorId = 5;
                break;
            case "TATA INDICOM":
                operatorId = 6;
                break;
            case "TATA DOCOMO NORMAL":
                operatorId = 7;
                break;
            case "TATA DOCOMO SPECIAL":
                operatorId = 8;
                break;
            case "BSNL TOPUP":
                operatorId = 9;
                break;
            case "BSNL SPECIAL":
                operatorId = 10;
                break;
            case "VODAFONE":
                operatorId = 11;
                break;
            case "ELENOR":
                operatorId = 12;
                break;
            case "MTNL TOPUP":
                operatorId = 13;
                break;
            case "MTNL SPECIAL":
                operatorId = 14;
                break;
            case "RELIANCE CDMA":
                operatorId = 15;
                break;
            case "VIDEOCON MOBILE SPECIAL":
                operatorId = 16;
                break;
            case "VIDEOCON MOBILE TOPUP":
                operatorId = 17;
                break;
            case "TELENOR SPECIAL":
                operatorId = 18;
                break;
            case "MATRIX PRECARD":
                operatorId = 19;
                break;
            case "AIRCEL POSTPAID":
                operatorId = 34;
                break;
            case "AIRTEL POSTPAID":
                operatorId = 26;
                break;
            case "JIO":
                operatorId = 65;
                break;
            case "POSTPAID BSNL":
                operatorId = 27;
                break;
            case "POSTPAID IDEA":
                operatorId = 28;
                break;
            case "POSTPAID RELIANCE CDMA":
                operatorId = 31;
                break;
            case "POSTPAID RELIANCE GSM":
                operatorId = 30;
                break;
            case "POSTPAID TATA DOCOMO GSM":
                operatorId = 32;
                break;
            case "POSTPAIDTATA INDICOM CDMA":
                operatorId = 33;
                break;
            case "POSTPAID VODAFONE":
                operatorId = 29;
                break;
            // Any label not listed above yields 0, and mobile() still sends that 0.
            default:
                operatorId=0;
                break;
        }
        return operatorId;
    }

    //handle the server's reply to the recharge request
    @Override
    public void onResponse(String response) {
        try {
            // Dismissed before parsing, so the dialog closes even when the reply is not valid
            // JSON.
            progressDialog.dismiss();
            this.response = new JSONObject(response); //get the reponse in JSON format
            //if the session key is not valid
            if (this.response.getString("msg").equals("Session Key Not Valid")) {
                startActivity(new Intent(mobile.this, login.class));
                this.finish();
            }
            //if the response is pending
            else if(this.response.getString("msg").equals("PENDING")){
                Toast.makeText(mobile.this, "Your recharge is in process...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(mobile.this, dashboard.class));
                this.finish();
            }

            //check the transaction status after 10 seconds
            Handler handler = new Handler();
            // Posted after either branch above as well, even one that finished the activity. The
            // Handler is made on the main thread, so the runnable runs there after 10000 ms. When
            // the stored reply has no txn_id, the JSONException is printed and no status request
            // is made.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.d("goku","handler");
                    try {
                        // get the transaction id
                        txnId = mobile.this.response.getString("txn_id");
                        //start checking the transaction status
                        new TransactionStatusTask().execute(new String[0]);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }, 10000);
        }catch (JSONException e){
            // Any reply that is malformed or lacks msg is reported this way; no delayed check is
            // scheduled on this path.
            Toast.makeText(mobile.this,"no internet",Toast.LENGTH_SHORT).show();
        }
    }

    //check if the form is for a prepaid or a postpaid mobile number
    public void  check(View v){
        // Only the postpaid button's state is read, so anything other than postpaid being checked
        // counts as prepaid. Setting a new adapter resets the spinner's selection, and
        // getOperatorId then reads labels from the new list.
        if(postpaidButton.isChecked()){
            apiUrl="https://api.rechargehub.example/web/postpaid-bill-pay";
            operatorAdapter= ArrayAdapter.createFromResource(this, R.array.mobile_post, android.R.layout.simple_spinner_item);
            operatorSpinner.setAdapter(operatorAdapter);
        }
        else{
            apiUrl="https://api.rechargehub.example/web/prepaid-recharge";
            operatorAdapter= ArrayAdapter.createFromResource(this, R.array.mobile_pre, android.R.layout.simple_spinner_item);
            operatorSpinner.setAdapter(operatorAdapter);
        }
    }
    //method to render the plans
    public void renderPlans() throws JSONException {
        // Rebuilds the plan list from offersJson. Old rows are removed first, so repeated fetches
        // replace the list rather than adding to it.
        LinearLayout categoryPlans=(LinearLayout) findViewById(R.id.category_plans);
        categoryPlans.removeAllViews();
        // This reply text is compared exactly. Both containers are hidden, and onPopPlans makes
        // them visible again.
        if(offersJson.equals("No offer details available for this category")){
            categoryPlans.setVisibility(View.GONE);
            HorizontalScrollView hsv=(HorizontalScrollView) findViewById(R.id.horizontal_layout);
            hsv.setVisibility(View.GONE);
            return;
        }
        // Any other reply must be a JSON array of objects with Detail, Amount and Validity. A
        // missing key throws JSONException partway through, and the rows added before it stay on
        // screen.
        JSONArray offers=new JSONArray(offersJson);
        // The array grows only when needed, which drops earlier values. With 35 offers it becomes
        // int[35]. With 5 offers on a 30-slot array, indices 5 to 29 keep values from an earlier
        // render.
        if(offers.length()>amounts.length) amounts=new int[offers.length()];
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            String detail = offer.getString("Detail");
            final String amount=offer.getString("Amount");
            String validity = offer.getString("Validity");
            // Amount must be a number; a decimal one keeps its whole rupees. Anything else throws
            // NumberFormatException, which is not a JSONException, so it reaches the caller. Plans
            // are stored by their position in the offer list, and onItemSelected reads them back
            // by that index.
            amounts[i]=(int)Double.parseDouble(amount);

            // This 500-px-wide view shows the Detail text. The bold view below shows the amount.
            TextView detailTextView=new TextView(this);
            detailTextView.setText(detail);
            detailTextView.setTextColor(Color.parseColor("#ffffff"));
            detailTextView.setTextSize(20);

            TextView validityTextView=new TextView(this);
            validityTextView.setText("  Validity :"+validity);
            validityTextView.setTextColor(Color.parseColor("#000000"));
            validityTextView.setTextSize(15);

            TextView amountTextView=new TextView(this);
            amountTextView.setText("  RS " + amount);
            amountTextView.setTextColor(Color.parseColor("#000000"));
            amountTextView.setTypeface(null, Typeface.BOLD);
            amountTextView.setTextSize(20);

            // Each row is horizontal: Detail on the left, and a vertical stack with the bold
            // amount above the validity on the right.
            LinearLayout plan=new LinearLayout(this);
            plan.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout planAmount=new LinearLayout(this);
            planAmount.setOrientation(LinearLayout.VERTICAL);

            planAmount.addView(amountTextView);
            planAmount.addView(validityTextView);

            plan.addView(detailTextView);
            plan.addView(planAmount);

            plan.setGravity(Gravity.RIGHT);

            LinearLayout.LayoutParams detailLayoutParameters=new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailLayoutParameters.setMargins(10,10,10,10);
            detailTextView.setLayoutParams(detailLayoutParameters);


            // Rows are 300 px tall with width wrapped to content, and they are appended side by
            // side inside the horizontal scroll view.
            LinearLayout.LayoutParams planLayoutParameters=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,300);
            planLayoutParameters.setMargins(10,10,10,10);
            plan.setLayoutParams(planLayoutParameters);
            // A tap copies the Amount string exactly as the server sent it, not the truncated int
            // in amounts, and then hides both plan containers. Each listener captures its own
            // row's amount.
            plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountInput.setText(amount);
                    LinearLayout categoryPlans=(LinearLayout) findViewById(R.id.category_plans);
                    categoryPlans.setVisibility(View.GONE);
                    HorizontalScrollView hsv=(HorizontalScrollView) findViewById(R.id.horizontal_layout);
                    hsv.setVisibility(View.GONE);
                }
            });
            categoryPlans.addView(plan);
        }
    }

    //method to recharge the mobile number
    public void mobile(){
        try{
            // This is reached only after the MPIN check returns status "0". The progress dialog is
            // already showing from mpinCheck, and show() is called again below. onResponse
            // dismisses it, or the catch below when the form can't be sent.
            session=getSharedPreferences("session",MODE_PRIVATE);
            Log.d("data_check","1");
            // An empty number, non-digits, or a value beyond the long range throws
            // NumberFormatException, which the catch below reports as missing fields.
            long mobileNumber=Long.parseLong(numberInput.getText().toString());
            Log.d("data_check","2");
            // Builds a URL-encoded form body of key=value pairs joined by "&". The operator id
            // comes from getOperatorId, and the amount text is sent unchanged.
            String data=URLEncoder.encode("operator_id","UTF-8")+"="+URLEncoder.encode(getOperatorId()+"","UTF-8");
            Log.d("data_check",data);
            data+="&"+URLEncoder.encode("txn_amt","UTF-8")+"="+URLEncoder.encode(amountInput.getText().toString(),"UTF-8");
            Log.d("data_check",data);
            // The number is re-rendered from the parsed long, so leading zeros drop out;
            // "0123456789" is sent as "123456789".
            data+="&"+URLEncoder.encode("mobile","UTF-8")+"="+URLEncoder.encode(mobileNumber+"","UTF-8");
            Log.d("data_check",data);
            // sk defaults to "0" when absent. A reply of "Session Key Not Valid" sends the user
            // back to login in onResponse.
            data+="&"+URLEncoder.encode("sk","UTF-8")+"="+URLEncoder.encode(session.getString("sk","0"),"UTF-8");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Please wait.");
            progressDialog.setMessage("Loading.........");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            // The form body and target endpoint travel as the two strings; this activity is passed
            // along as the listener.
            new PostRequestTask(mobile.this).execute(new String[]{data, apiUrl});
        }
        catch (Exception e){
            // Catches every exception from building the form, including from the encoding and
            // dialog calls, so the dialog closes before the toast.
            progressDialog.dismiss();
            Toast.makeText(this,"Enter all the fields",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs onCreate to have run, since it uses the progressDialog created there. The dialog is
     * shown before the network call, and the MPIN popup is hidden so it cannot be submitted again
     * while the check runs.
     */
    public void mpinCheck(View v){
        session=getSharedPreferences("session",MODE_PRIVATE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Please wait.");
        progressDialog.setMessage("Loading.........");
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        LinearLayout layoutPopup=(LinearLayout)findViewById(R.id.linearLayout4);
        layoutPopup.setVisibility(View.GONE);
        // Index 0 carries the user id and index 1 the typed MPIN; MpinVerifier reads them in that
        // order.
        new MpinVerifier().execute(new String[]{session.getString("user_id","0"), mpinInput.getText().toString()});
    }

    /**
     * Raw AsyncTask. The String[] given to execute arrives as the varargs array itself, so the
     * cast to String[] in doInBackground holds only as long as callers pass a String[].
     */
    private class MpinVerifier extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // POSTs user_id and mpin as a form. The reply lines are joined without newlines and
            // trimmed, and any IO failure returns null.
            try {
                URL url = new URL("https://api.rechargehub.example/web/check-mpin.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String dataString =URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(((String[]) objects)[0], "UTF-8");
                dataString +="&"+URLEncoder.encode("mpin","UTF-8")+"="+URLEncoder.encode(((String[]) objects)[1],"UTF-8");
                bufferedWriter.write(dataString);
                bufferedWriter.flush();
                bufferedWriter.close();
                // For HTTP error statuses, getInputStream throws IOException, so those replies
                // also come back as null.
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStream.close();
                outputStream.close();
                urlConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object s) {

            // A null result means the request failed; the chain stops here with the dialog closed.
            if (s == null) {
                progressDialog.dismiss();
                return;
            }
            responseText = (String) s;
            Log.d("json2",responseText);
            try {
                response = new JSONObject(responseText);
                // Status "0" continues to mobile() with the dialog still showing. Any other status
                // shows the server's msg and closes the dialog.
                if (response.getString("status").equals("0")){
                    mobile();
                    return;
                }
                else {
                    Toast.makeText(mobile.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

            } catch (JSONException e){
                progressDialog.dismiss();
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

    }


    //onCreate function is executed as soon as the activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile);
        this.topUpLabel=(TextView)findViewById(R.id.top_up);
        // Requests contacts access with request code 0 when not already granted; nothing in this
        // class reads the result.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},0);
        // A fresh dialog bound to this activity replaces whatever the static field held.
        this.progressDialog=new ProgressDialog(this);

        //getting all the views and setting initial values
        this.mpinInput=(EditText)findViewById(R.id.mpin2);
        this.postpaidButton=(RadioButton)findViewById(R.id.b1);
        this.prepaidButton=(RadioButton)findViewById(R.id.b2);
        this.operatorSpinner=(Spinner)findViewById(R.id.spinner1);
        this.planTypeSpinner=(Spinner)findViewById(R.id.spinner_plan_type);
        // Each change of plan type refetches offers. OffersFetcher ignores its arguments and reads
        // operatorCode, circleCode and category from the fields.
        this.planTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                new OffersFetcher().execute(new String[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.numberInput=(EditText)findViewById(R.id.number);
        //listen if a new change has taken place in the number input
        this.numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            //after input of the number
            @Override
            public void afterTextChanged(Editable editable) {
                //when the length of the number reaches 10
                if(editable.length()==10){
                    String number=numberInput.getText().toString();
                    Log.d("mobile",number);
                    //get the operator and circle code for the typed number
                    new OperatorLookup().execute(new String[]{number});
                }
            }
        });
        this.amountInput=(EditText)findViewById(R.id.amount);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the position is used, as an index into amounts.
        selectedIndex=i;
        // Shown on every selection, before the amount is filled in.
        Toast.makeText(adapterView.getContext(),"If your number is ported then don't choose default plan",Toast.LENGTH_LONG).show();
        // The position must be below the size of amounts: 30, or more once a longer plan list was
        // rendered. A position with no rendered plan fills in 0.
        amountInput.setText(Integer.toString(amounts[selectedIndex]));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Makes both plan containers visible before fetching. The category argument is ignored because
     * OffersFetcher reads the field.
     */
    public void onPopPlans(View v){
        LinearLayout categoryPlans=(LinearLayout)findViewById(R.id.category_plans);
        categoryPlans.setVisibility(View.VISIBLE);
        HorizontalScrollView hsv=(HorizontalScrollView) findViewById(R.id.horizontal_layout);
        hsv.setVisibility(View.VISIBLE);
        new OffersFetcher().execute(new String[]{category});
    }

    /**
     * Reveals the MPIN popup; mpinCheck hides it again when the check starts.
     */
    public void onShowPopup(View v){
        LinearLayout layoutPopup=(LinearLayout)findViewById(R.id.linearLayout4);
        layoutPopup.setVisibility(View.VISIBLE);
    }

    //background task
    private class TransactionStatusTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            // Sends txnId, which the delayed runnable in onResponse sets before starting this
            // task. The reply is read the same way as in the other tasks, with null on IO failure.
            try {
                URL url = new URL("https://rechargehub.example/Dashboard/backend/transaction_status_mobile.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String dataString =URLEncoder.encode("txn_id", "UTF-8") + "=" + URLEncoder.encode(txnId, "UTF-8");
                Log.d("test","txn_id"+txnId);
                bufferedWriter.write(dataString);
                bufferedWriter.flush();
                bufferedWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStream.close();
                outputStream.close();
                urlConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // When the request failed, no notification or toast is produced.
            if (o == null) return;
            responseText = (String) o;
            Log.d("msg",responseText);
            try {
                response = new JSONObject(responseText);
                // The notification text is the server's msg; a reply without msg throws
                // JSONException and nothing is shown.
                NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.hans_icon)
                        .setContentTitle("Transaction Status")
                        .setContentText(response.getString("msg"));
                Intent resultIntent=new Intent(mobile.this,ShowTransactions.class);
                TaskStackBuilder stackBuilder=TaskStackBuilder.create(getApplicationContext());
                // Adds the parent activities declared for language, then the ShowTransactions
                // intent on top, so back navigation from the notification follows that stack.
                stackBuilder.addParentStack(language.class);
                stackBuilder.addNextIntent(resultIntent);
                // With request code 0 and FLAG_UPDATE_CURRENT, a later status reuses the same
                // PendingIntent and updates its extras.
                PendingIntent resultPendingIntent=stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(resultPendingIntent);
                NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 means each new status replaces the previous notification instead
                // of adding another.
                notificationManager.notify(1,notificationBuilder.build());
                Toast.makeText(mobile.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }
    }
    public void onShowPlans(View v){
        // Refetches offers using the current operatorCode, circleCode and category fields.
        new OffersFetcher().execute(new String[0]);
    }
    public void onShowCategoryPlans(View v){
        // Maps the tapped view's label to a category code by exact text; for example, "3G/4G"
        // gives "3G". Any other label sets an empty category, which is still sent.
        switch (((TextView)v).getText().toString()){
            case "Top-up":
                category="TUP";
                break;
            case "Full Talk-time":
                category="FTT";
                break;
            case "2G":
                category="2G";
                break;
            case "3G/4G":
                category="3G";
                break;
            case "SMS Pack":
                category="SMS";
                break;
            case "Local/STD/ISD Call":
                category="LSC";
                break;
            case "Other":
                category="OTR";
                break;
            case "National/International Roaming":
                category="RMG";
                break;
            default:
                category="";
        }
        new OffersFetcher().execute(new String[]{category});
    }

    /**
     * Sends the 10-digit number as mob and expects JSON with operator_code and circle_code.
     */
    private class OperatorLookup extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL("https://rechargehub.example/Dashboard/backend/get_opt.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String dataString =URLEncoder.encode("mob", "UTF-8") + "=" + URLEncoder.encode(((String[]) objects)[0], "UTF-8");
                Log.d("test","data_string"+dataString);
                bufferedWriter.write(dataString);
                bufferedWriter.flush();
                bufferedWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStream.close();
                outputStream.close();
                urlConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // A failed request ends here without fetching offers.
            if (o == null) return;
            responseText = (String) o;
            Log.d("error",responseText);

            try {
                // If either key is missing, the JSONException leaves the earlier codes in place. A
                // missing circle_code after a present operator_code still updates operatorCode.
                response = new JSONObject(responseText);
                operatorCode=response.getString("operator_code");
                circleCode=response.getString("circle_code");

            } catch (JSONException e){
                e.printStackTrace();
            }
            // Runs after both a parse success and a parse failure, so offers are fetched with
            // whatever codes are now stored.
            new OffersFetcher().execute(new String[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sends opt, cir and typ from the fields, so calls made before a lookup succeeds send empty
     * operator and circle codes.
     */
    private class OffersFetcher extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL("https://rechargehub.example/Dashboard/backend/get_offers.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String dataString =URLEncoder.encode("opt", "UTF-8") + "=" + URLEncoder.encode(operatorCode, "UTF-8");
                dataString +="&"+URLEncoder.encode("cir", "UTF-8") + "=" + URLEncoder.encode(circleCode, "UTF-8");
                dataString +="&"+URLEncoder.encode("typ", "UTF-8") + "=" + URLEncoder.encode(category, "UTF-8");
                Log.d("test","data_string"+dataString);
                bufferedWriter.write(dataString);
                bufferedWriter.flush();
                bufferedWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStream.close();
                outputStream.close();
                urlConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // On a network error this is null, and the plans shown stay as they are.
            if (o == null) return;
            // Stored before rendering because renderPlans reads the field, not a parameter. A
            // JSONException from rendering is printed, and the rows added up to that point stay.
            offersJson=(String) o;
            Log.d("error",offersJson);
            try {
                renderPlans();
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }
    }
}
