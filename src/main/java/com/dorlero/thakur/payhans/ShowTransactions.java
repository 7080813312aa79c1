/*
 * Loads the session account's transactions when the screen opens and shows one card per
 * transaction. onCreate sets up the list, shows the dialog and posts only "sk". onResponse toasts
 * the msg, returns to login on an invalid session, or maps each element of the "transactions"
 * array to a SummaryItem. The resulting list goes to a new SummaryAdapter. No other request is
 * made here, so the list reflects the moment the screen was created.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the session account's transactions as summary cards; a tap on a card shows its txn
 * number and commission.
 */
public class ShowTransactions extends AppCompatActivity implements ResponseListener {

    RecyclerView transactionsList;
    SharedPreferences skpref;
    static ProgressDialog pd = null;
    String url = "https://api.wallet-app.example/web/get-transactions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_transactions);

        // Created before the try below, which shows the dialog straight away.
        pd = new ProgressDialog(ShowTransactions.this);

        transactionsList = (RecyclerView) findViewById(R.id.transactions_list);
        // A RecyclerView shows nothing without a layout manager, so this is set before any adapter
        // arrives.
        transactionsList.setLayoutManager(new LinearLayoutManager(this));

        // URLEncoder.encode declares UnsupportedEncodingException, which is why this block is
        // wrapped in a try.
        try {
            skpref = getSharedPreferences("session", MODE_PRIVATE);
            String data = URLEncoder.encode("sk", "UTF-8") + "="
                    + URLEncoder.encode(skpref.getString("sk", "0"), "UTF-8");

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("Please wait.");
            pd.setMessage("Loading.........");
            pd.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
            new PostRequestTask(this).execute(data, url);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String output) {
        try {
            pd.dismiss();
            JSONObject json = new JSONObject(output);
            // Every reply's msg is toasted, including a successful one, before the list is built.
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
            if (json.getString("msg").equals("Session Key Not Valid")) {
                startActivity(new Intent(this, login.class));
                finish();
                return;
            }

            // getJSONArray throws when "transactions" is missing, so such a reply shows "no
            // internet" and no list.
            JSONArray arr = json.getJSONArray("transactions");
            List<SummaryItem> items = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject txn = arr.getJSONObject(i);
                // Every field is required; one missing field throws and drops the whole list. The
                // amount gets the prefix "Rs ", so "500" becomes "Rs 500". Number and date are
                // joined by two spaces, and txn_id and commission become the details a tap
                // reveals.
                items.add(new SummaryItem(R.drawable.report2,
                        txn.getString("service"),
                        txn.getString("status"),
                        "Rs " + txn.getString("amount"),
                        txn.getString("number") + "  " + txn.getString("date"),
                        "Txn No: " + txn.getString("txn_id"),
                        "Commission: " + txn.getString("commission")));
            }
            // A new adapter is made per reply. An empty array gives an empty list.
            transactionsList.setAdapter(new SummaryAdapter(items));
        } catch (Exception e) {
            Toast.makeText(this, "no internet", Toast.LENGTH_SHORT).show();
        }
    }
}
