/*
 * 替身（stand-in）：小米支付 SDK（计费服务）。无法连接真正的计费服务；
 * 它总是回答未支付（取消），除非测试自己调用 setPaid(true)。
 */
package com.xiaomi.payment;

import android.content.Context;

public final class MiPay {
	public static final int SUCCESS = 0;
	public static final int CANCEL = 1;
	public static final int FAIL = 2;

	public interface PayListener {
		void onPayResult(int code, String message);
	}

	private static boolean initialized = false;
	private static boolean paid = false;

	public static void init(Context context) {
		initialized = true;
	}

	/** 仅供测试调用 */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void pay(Context context, String payCode, int amount, String orderId, PayListener listener) {
		if (!initialized) {
			listener.onPayResult(FAIL, "mi pay not init");
		} else if (paid) {
			listener.onPayResult(SUCCESS, "paid " + amount + " for " + payCode);
		} else {
			listener.onPayResult(CANCEL, "unpaid");
		}
	}
}
