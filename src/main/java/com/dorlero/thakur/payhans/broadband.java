/*
 * Screen with number and amount fields and a spinner; it implements ResponseListener with an empty
 * callback.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

public class broadband extends android.support.v7.app.AppCompatActivity implements ResponseListener
{
    /**
     * Static, so each onCreate replaces it, and it refers to the most recently created screen's
     * dialog.
     */
    static ProgressDialog progressDialog = null;

    EditText amountField;
    EditText numberField;
    Spinner spinner;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadband);

        progressDialog = new ProgressDialog(this);
        numberField = (EditText) findViewById(R.id.number);
        amountField = (EditText) findViewById(R.id.amount);
        spinner = (Spinner) findViewById(R.id.spinner1);
    }

    @Override
    public void onResponse(String result) {

    }
}
