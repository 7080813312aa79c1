/*
 * Shows the water layout and prepares a progress dialog; onResponse ignores every reply, and
 * nothing in this class sends a request.
 */
package com.dorlero.thakur.payhans;

import android.app.ProgressDialog;
import android.os.Bundle;

public class water extends android.support.v7.app.AppCompatActivity implements ResponseListener {

    static  ProgressDialog  progressDialog    =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water);
        progressDialog    = new ProgressDialog(this);

    }

    @Override
    public void onResponse(String result) {

    }
}
