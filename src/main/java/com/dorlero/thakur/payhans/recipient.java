package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Screen that adds a recipient (name, mobile, account number, IFSC code) for the sender saved in
 * the "money" file.
 */
public class recipient extends android.support.v7.app.AppCompatActivity implements
		ResponseListener {

	JSONObject json;
	TextView txtname, txtnumber, txtacc, txtifsc;
	SharedPreferences pref, senderpref;
	/**
	 * Static and replaced on every onCreate, so the newest screen owns the dialog.
	 */
	static ProgressDialog pd = null;

	String addRecipientUrl = "https://api.payhans.com/web/add-recipient";
	
	@Override
	public void onResponse(String output) {

		try {
			pd.dismiss();
            json = new JSONObject(output);
            if (json.getString("msg").equals("Session Key Not Valid")) {
                Intent intent = new Intent(recipient.this, login.class);
                startActivity(intent);
                finish();
            }
            	Toast.makeText(recipient.this, json.getString("msg"), Toast.LENGTH_LONG).show();
            	
		} catch (Exception e) {
		  Toast.makeText(recipient.this, "no internet", Toast.LENGTH_SHORT).show();
		  return;
		}
		// Runs after every parsed reply but a session-invalid one, which has opened login and
		// finished this screen: the saved sender is cleared and the dashboard opens.
		if (isFinishing()) return;
		pref.edit().clear().commit();
		Intent intent = new Intent(recipient.this, dashboard.class);
		startActivity(intent);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipient);

		pd = new ProgressDialog(recipient.this);

		txtname = (TextView) findViewById(R.id.name);
		txtnumber = (TextView) findViewById(R.id.number);
		txtacc = (TextView) findViewById(R.id.acc_no);
		txtifsc = (TextView) findViewById(R.id.ifsc);

		senderpref = getSharedPreferences("session", MODE_PRIVATE);
		pref = getSharedPreferences("money", MODE_PRIVATE);
	}

	public void send(View view) throws UnsupportedEncodingException {
		String data;
		data = URLEncoder.encode("receiver_name", "UTF-8") + "="
				+ URLEncoder.encode(txtname.getText().toString(), "UTF-8");
		// The sender number saved by the sender screen on status "0" or "17"; it is "0" when
		// nothing is stored.
		data += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
				+ URLEncoder.encode(pref.getString("number", "0"), "UTF-8");
		data += "&" + URLEncoder.encode("receiver_mobile", "UTF-8") + "="
				+ URLEncoder.encode(txtnumber.getText().toString(), "UTF-8");
		data += "&" + URLEncoder.encode("receiver_acc_no", "UTF-8") + "="
				+ URLEncoder.encode(txtacc.getText().toString(), "UTF-8");
		data += "&" + URLEncoder.encode("receiver_ifsc_code", "UTF-8") + "="
				+ URLEncoder.encode(txtifsc.getText().toString(), "UTF-8");
		data += "&" + URLEncoder.encode("sk", "UTF-8") + "="
				+ URLEncoder.encode(senderpref.getString("sk", "0"), "UTF-8");

		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("Please wait.");
		pd.setMessage("Loading.........");
		pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFD4D9D0")));
		// The user cannot cancel the dialog; only onResponse dismisses it.
		pd.setCancelable(false);
		pd.setIndeterminate(false);
		pd.show();
		PostRequestTask task = new PostRequestTask(recipient.this);
		task.execute(new String[]{data, addRecipientUrl});
	}
}
