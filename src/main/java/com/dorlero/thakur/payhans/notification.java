package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that posts a notification message with start and end timestamps for the org id stored in
 * the session preferences.
 */
public class notification extends android.support.v7.app.AppCompatActivity implements ResponseListener{

	EditText sdate, edate, msg;
	Spinner spinner;
	/**
	 * pd is static, so each onCreate replaces it and the newest screen owns the shared dialog.
	 */
	static ProgressDialog pd = null;
	SharedPreferences skpref;
	JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);

		pd = new ProgressDialog(notification.this);

		msg = (EditText) findViewById(R.id.msg);
		sdate = (EditText) findViewById(R.id.sdate);
		edate = (EditText) findViewById(R.id.edate);
		spinner = (Spinner) findViewById(R.id.spinner1);
	}

	@Override
	public void onResponse(String output) {

		try {
			json = new JSONObject(output);

			// The msg toast below still shows after an invalid session opens login.
			if (json.getString("msg").equals("Session Key Not Valid")) {
				Intent intent = new Intent(notification.this, login.class);
				startActivity(intent);
				finish();
			}
			Toast.makeText(notification.this, json.getString("msg"),
					Toast.LENGTH_LONG).show();
			pd.dismiss();
		} catch (JSONException e) {
			pd.dismiss();
			Toast.makeText(notification.this, "no internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void createNotification(View view) {
		String data;
		try {
			skpref = getSharedPreferences("session", MODE_PRIVATE);

			data = URLEncoder.encode("notify_msg", "UTF-8") + "="
					+ URLEncoder.encode(msg.getText().toString(), "UTF-8");
			data += "&" + URLEncoder.encode("notify_org_id", "UTF-8") + "="
					+ URLEncoder.encode(skpref.getString("org_id", "0"), "UTF-8");
			data += "&" + URLEncoder.encode("effective_ts", "UTF-8") + "="
					+ URLEncoder.encode(sdate.getText().toString(), "UTF-8");
			data += "&" + URLEncoder.encode("expiry_ts", "UTF-8") + "="
					+ URLEncoder.encode(edate.getText().toString(), "UTF-8");
			String url = "https://api.payhans.com/web/new-notification";
			Log.e("abc", url);

			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("Please wait.");
			pd.setMessage("Loading.........");
			pd.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#FFD4D9D0")));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
			PostRequestTask task = new PostRequestTask(notification.this);
			task.execute(new String[]{data, url});
		} catch (Exception e) {
			Log.e("resolve", e.toString());
			Toast.makeText(notification.this, e.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
