/*
 * Screen for sending a support ticket. When the send button is clicked, the subject and message
 * typed in are posted by TicketTask on a background thread, together with the stored session key,
 * and the server's "msg" is shown as a toast. onCreate must run first because it loads the
 * preferences that onSendFeedback reads the key from.
 */
package com.dorlero.thakur.payhans;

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

public class feedback extends android.support.v7.app.AppCompatActivity{

    SharedPreferences prefs;
    JSONObject responseJson;
    /**
     * responseLine is the read loop's variable in TicketTask, and responseText keeps the last raw
     * reply.
     */
    String responseText,responseLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        prefs = getSharedPreferences("session", MODE_PRIVATE);
    }

    /**
     * The field texts are sent as they stand, with no check, so an empty subject or message goes
     * out as an empty value, and a missing key is sent as "0". The three strings are passed in the
     * order TicketTask reads them: key, subject, message.
     */
    public void onSendFeedback(View view)
    {
        EditText subjectInput=(EditText)findViewById(R .id.subject);
        EditText messageInput=(EditText)findViewById(R.id.message);
        new TicketTask().execute(prefs.getString("sk","0"),subjectInput.getText().toString(),messageInput.getText().toString());
    }

    private class TicketTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds sk=...&ticket_subject=...&ticket_txt=... with each part URL-encoded, so spaces
         * and & inside a message cannot break the form body. Returns null when the connection or
         * any read or write throws an IOException.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn=null;
            String urlString="https://api.payments.example/web/new-ticket";
            try {
                URL url=new URL(urlString);
                conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream=conn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String data="";
                data += URLEncoder.encode("sk", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");
                data += "&" + URLEncoder.encode("ticket_subject", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("ticket_txt", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                writer.write(data);
                writer.flush();
                writer.close();
                InputStream inputStream=conn.getInputStream();
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder=new StringBuilder();
                // Reply lines are joined with no separator and trimmed before parsing.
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

        /**
         * A null result means the request failed, and only "no internet" is shown. A reply that is
         * not JSON, or has no "msg", only prints a stack trace, so the user sees nothing.
         */
        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                Toast.makeText(feedback.this,"no internet",Toast.LENGTH_SHORT).show();
                return;
            }
            responseText=response;
            Log.d("msg",responseText);
            try {
                responseJson=new JSONObject(response);
                Toast.makeText(feedback.this,responseJson.getString("msg"),Toast.LENGTH_SHORT).show();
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
