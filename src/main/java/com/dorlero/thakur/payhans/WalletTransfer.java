/*
 * Shows the wallet transfer layout, the same one Wallet uses, with no logic of its own.
 */
package com.dorlero.thakur.payhans;

import android.os.Bundle;

public class WalletTransfer extends android.support.v7.app.AppCompatActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transfer);
    }
}
