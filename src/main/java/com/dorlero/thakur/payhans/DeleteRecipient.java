/*
 * Lets a user pick one of a sender's recipients and delete it, using two requests that share one
 * listener. Typing a mobile number triggers loadRecipients, whose reply fills both the spinner's
 * names and the parallel ids array. The button posts the id at the selected position. Because both
 * replies arrive in the same onResponse, the deleting flag records which request is out. After a
 * delete the screen reloads the list, so the spinner always mirrors the server's current state.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Removes one of a sender's recipients. A ten-digit sender number loads that sender's recipients
 * into the spinner; the button deletes the selected one.
 */
public class DeleteRecipient extends AppCompatActivity implements ResponseListener {

    EditText mobile;
    Spinner recipients;
    SharedPreferences skpref;
    /**
     * Static and replaced in each onCreate. post() reuses this one dialog for both requests.
     */
    static ProgressDialog pd = null;
    /**
     * Recipient ids in spinner order, so ids[position] is the id of the name shown there.
     */
    String[] ids = new String[0];
    /**
     * True while the delete request is out, so onResponse knows which reply it holds.
     */
    boolean deleting = false;
    String recipientsUrl = "https://api.payhans.com/web/get-recipients";
    String deleteRecipientUrl = "https://api.payhans.com/web/delete-recipient";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_recipient);

        pd = new ProgressDialog(DeleteRecipient.this);
        skpref = getSharedPreferences("session", MODE_PRIVATE);

        recipients = (Spinner) findViewById(R.id.recipients);
        mobile = (EditText) findViewById(R.id.mobile);
        // Runs after every edit but loads only when the text is exactly ten characters long.
        // Typing an eleventh digit triggers no load, while deleting back to ten loads again. A
        // setText call from code triggers it too.
        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 10) {
                    loadRecipients();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Posts mobile and sk to the recipients URL. The reply goes down the non-deleting branch of
     * onResponse, which rebuilds the spinner.
     */
    void loadRecipients() {
        try {
            String data = URLEncoder.encode("mobile", "UTF-8") + "="
                    + URLEncoder.encode(mobile.getText().toString(), "UTF-8");
            data += "&" + URLEncoder.encode("sk", "UTF-8") + "="
                    + URLEncoder.encode(skpref.getString("sk", "0"), "UTF-8");
            // Cleared before posting, so the reply is parsed as a recipient list.
            deleting = false;
            post(data, recipientsUrl);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the typed mobile and the id at the spinner's selected position. ids must come from the
     * last load, or the id will not match the shown name.
     */
    public void onDeleteRecipient(View view) {
        try {
            String data = URLEncoder.encode("mobile", "UTF-8") + "="
                    + URLEncoder.encode(mobile.getText().toString(), "UTF-8");
            data += "&" + URLEncoder.encode("recipient_id", "UTF-8") + "="
                    + URLEncoder.encode(ids[recipients.getSelectedItemPosition()], "UTF-8");
            data += "&" + URLEncoder.encode("sk", "UTF-8") + "="
                    + URLEncoder.encode(skpref.getString("sk", "0"), "UTF-8");
            // Set just before posting, so onResponse toasts the result and reloads instead of
            // treating the reply as a list.
            deleting = true;
            post(data, deleteRecipientUrl);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by both requests. It shows the blocking dialog, then starts the task whose reply
     * returns to onResponse.
     */
    void post(String data, String url) {
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("Please wait.");
        pd.setMessage("Loading.........");
        pd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.show();
        new PostRequestTask(this).execute(data, url);
    }

    @Override
    public void onResponse(String output) {
        try {
            pd.dismiss();
            JSONObject json = new JSONObject(output);
            // Checked before the branch, so an invalid-session reply to either request leads to
            // login.
            if (json.getString("msg").equals("Session Key Not Valid")) {
                Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, login.class));
                finish();
                return;
            }
            if (deleting) {
                Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
                // The reload resets deleting to false and refreshes the spinner. For example,
                // deleting the only recipient leaves an empty spinner.
                loadRecipients();
                return;
            }

            // A reply without recipient_list (no such sender) just empties the spinner.
            JSONArray arr = json.optJSONArray("recipient_list");
            if (arr == null) {
                arr = new JSONArray();
            }
            // ids is replaced, not appended to. A load of 3 recipients after a load of 5 leaves
            // exactly 3 ids for the 3 names.
            ids = new String[arr.length()];
            List<String> names = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                ids[i] = obj.getString("recipient_id");
                names.add(obj.getString("recipient_name"));
            }
            // The adapter puts names.get(i) at position i, and onDeleteRecipient relies on that
            // when it reads ids at the selected position.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            recipients.setAdapter(adapter);
        } catch (Exception e) {
            // When parsing fails, no adapter is set and the spinner keeps the items it had.
            Toast.makeText(this, "no internet", Toast.LENGTH_SHORT).show();
        }
    }
}
