/*
 * Displays the act2 layout and nothing else; no views are looked up or wired.
 */
package com.dorlero.thakur.payhans;

import android.os.Bundle;

public class act2 extends android.support.v7.app.AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2);
    }
}
