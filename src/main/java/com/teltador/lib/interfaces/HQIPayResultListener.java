/*
 * Callback receiving one payment outcome with pay code, order id and message.
 */
package com.teltador.lib.interfaces;

public interface HQIPayResultListener
{
    public enum PAY_RESULT
    {
        success, cancel, fail
    }

    public void onPayResult(PAY_RESULT result, int payCode, String orderId, String msg);
}
