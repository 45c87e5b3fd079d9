/*
 * Connects MiPay to the payment-channel interface under channel id 5. init starts the library. pay
 * begins a MiPay purchase with a fresh random order id and passes the library's result code to the
 * caller's listener as success, cancel or fail, with the same amount and order id.
 */
package com.teltador.mi;

import android.content.Context;

import com.teltador.lib.interfaces.HQIPayResultListener;
import com.teltador.lib.interfaces.HQIPaymentChannel;
import com.teltador.lib.interfaces.HQPaymentParm;
import com.teltador.lib.log.Logger;
import com.xiaomi.payment.MiPay;

import java.util.UUID;

/**
 * 小米支付渠道
 */
public class CustomMiPay extends HQIPaymentChannel {
	public static final int PAY_CHANNEL_ID = 5;

	@Override
	public int getPayChannelId() {
		return PAY_CHANNEL_ID;
	}

	@Override
	public boolean init(Context context, HQPaymentParm parm) {
		MiPay.init(context);
		// Reports success whenever MiPay.init returns normally.
		return true;
	}

	@Override
	public void pay(Context context, HQPaymentParm payParm, final HQIPayResultListener listener) throws Exception {
		final int amount = payParm.getPayAmount();
		// A random UUID gives each purchase its own order id, which is returned through the
		// listener.
		final String orderId = UUID.randomUUID().toString();
		Logger.debug("pay", "mi pay code=" + payParm.getPayCode() + ", order id=" + orderId);
		MiPay.pay(context, payParm.getPayCode(), amount, orderId, new MiPay.PayListener() {
			@Override
			public void onPayResult(int code, String message) {
				if (code == MiPay.SUCCESS) {
					listener.onPayResult(HQIPayResultListener.PAY_RESULT.success, amount, orderId, message);
				} else if (code == MiPay.CANCEL) {
					listener.onPayResult(HQIPayResultListener.PAY_RESULT.cancel, amount, orderId, message);
				} else {
					listener.onPayResult(HQIPayResultListener.PAY_RESULT.fail, amount, orderId, message);
				}
			}
		});
	}
}
