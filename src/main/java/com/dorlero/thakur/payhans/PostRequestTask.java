/*
 * Sends one form-encoded body to a URL on a background thread and hands the text reply to a
 * ResponseListener on the main thread.
 */
package com.dorlero.thakur.payhans;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class PostRequestTask extends AsyncTask<String,Void,String> {

    ResponseListener listener;

    PostRequestTask(ResponseListener listener)
    {
        this.listener=listener;
    }

    /**
     * params[0] is the already-encoded body and params[1] is the URL, and setDoOutput makes an
     * HTTP connection send a POST. Every line gets a newline appended, so a reply of two lines "a"
     * and "b" becomes "a\nb\n". Any failure, even a missing param, yields the text "no internet".
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            String data=params[0];
            String urlString=params[1];
            URL url=new URL(urlString);
            URLConnection conn=url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
            writer.write(data);
            writer.flush();
            BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line=null;
            StringBuilder builder=new StringBuilder();
            while((line=reader.readLine())!=null)
            {
                builder.append(line+"\n");
            }
            String res=builder.toString();
            Log.e("text",res);
            return res;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return "no internet";
    }

    @Override
    protected void onPostExecute(String output) {

        super.onPostExecute(output);
        // Called even with the "no internet" fallback, so listeners must cope with a string that
        // is not JSON.
        listener.onResponse(output);

    }
}
