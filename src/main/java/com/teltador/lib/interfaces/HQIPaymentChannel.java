/*
 * Abstract payment channel: the SDK stores one, reads its id for logging and lookup, and calls
 * pay; exceptions from pay become fail results.
 */
package com.teltador.lib.interfaces;

import android.content.Context;

/**
 * 支付渠道的公共抽象
 */
public abstract class HQIPaymentChannel
{

    public abstract int getPayChannelId();

    public abstract boolean init(Context context, HQPaymentParm parm);

    /**
     * 发起支付
     * 
     * @param context
     * @param payParm
     * @param listener
     *            支付回调接口对象
     */
    public abstract void pay(Context context, HQPaymentParm payParm, HQIPayResultListener listener)
            throws Exception;

}
