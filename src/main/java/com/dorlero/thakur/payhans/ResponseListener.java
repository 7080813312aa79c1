/*
 * Single callback through which a screen receives a result string.
 */
package com.dorlero.thakur.payhans;

public interface ResponseListener
{
    public void onResponse(String result);
}
