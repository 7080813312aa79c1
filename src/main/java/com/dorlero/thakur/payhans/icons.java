/*
 * Menu screen whose click handlers each open one activity: the electricity, gas, water and other
 * payment screens, the money transfer screen or the transaction list. Each handler takes the
 * clicked View and ignores it.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class icons extends android.support.v7.app.AppCompatActivity {

    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icons);
        // Loads the session preferences. user_type defaults to "R" when unset, so the branch below
        // runs only for a stored value other than "R", and it only writes a log line.
        prefs = getSharedPreferences("session", MODE_PRIVATE);
        Log.d("test","0");
        if (!prefs.getString("user_type","R").equals("R"))
        {
            Log.d("json2","in if");

        }

    }

    public void electricity(View view)
    {
        startActivity(new Intent(icons.this,electricity.class));
    }


    public void broadband(View view)
    {
        startActivity(new Intent(icons.this,broadband.class));
    }

    public void dth(View view)
    {
        startActivity(new Intent(icons.this,dth.class));
    }

    public void gas(View view)
    {
        startActivity(new Intent(icons.this,gas.class));
    }

    public void insurance(View view)
    {
        startActivity(new Intent(icons.this,insurance.class));
    }

    public void landline(View view) {
        startActivity(new Intent(icons.this,landline.class));
    }

    public void mobile(View view) {
        startActivity(new Intent(icons.this,mobile.class));
    }

    public void datacard(View view) {
        startActivity(new Intent(icons.this,datacard.class));
    }


    public void water(View view) {
        startActivity(new Intent(icons.this,water.class));
    }

    /**
     * Opens the money transfer screen money_transfer3. The log call has no effect on navigation.
     */
    public void transcation(View view)
    {

        Intent intent = new Intent(this,money_transfer3.class);
        Log.d("check","0");
        startActivity(intent);
    }
    public void onShowTransactions(View view)
    {
        Intent intent= new Intent(this,ShowTransactions.class);
        startActivity(intent);
    }
}
