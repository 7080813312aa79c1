package com.dorlero.thakur.payhans;

/**
 * Callback that receives a task's result string.
 */
public interface ResponseListener
{
    public void onResult(String result);
}
