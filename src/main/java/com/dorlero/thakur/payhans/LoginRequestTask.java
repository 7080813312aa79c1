/*
 * Sends a sign-in request off the UI thread and passes the reply to the login screen.
 * doInBackground POSTs the credentials form-encoded and returns the body, or null on any
 * exception. onPostExecute then runs on the UI thread, dismisses login's static progress dialog
 * and calls onLoginResponse, so a null there means the request failed.
 */
package com.dorlero.thakur.payhans;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginRequestTask extends AsyncTask<String, String, String>
{
    String signInUrl = "https://api.wallet-service.example/web/sign-in";
    public login loginScreen;

    public LoginRequestTask(){}
    public LoginRequestTask(login loginScreen)
    {
        this.loginScreen = loginScreen;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String response = null;
        String username = params[0];
        String password = params[1];

        try
        {
            String data = "email=" + URLEncoder.encode(username, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(password, "UTF-8");
            URL url = new URL(signInUrl);

            System.out.println(username);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            try
            {
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                // An HTTP error status makes getInputStream throw, which lands in the catch and
                // gives null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Every line keeps a trailing newline, so a two-line body A, B comes back as
                    // "A\nB\n".
                    builder.append(line).append("\n");
                }
                reader.close();
                response = builder.toString();
            }
            finally
            {
                // Runs on success and on failure, so the connection is released before the outer
                // catch logs.
                urlConnection.disconnect();
            }

        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response)
    {
        super.onPostExecute(response);
        login.progressDialog.dismiss();
        loginScreen.onLoginResponse(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
