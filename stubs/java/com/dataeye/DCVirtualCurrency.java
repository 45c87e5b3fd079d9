/*
 * 替身（stand-in）：DataEye 统计 SDK 的付费接口，调用记在 DCAgent.records。
 */
package com.dataeye;

public class DCVirtualCurrency {
	/**
	 * Only recorded here; DataEye reports the payment.
	 */
	public static void paymentSuccess(String orderId, String iapId, double amount, String currencyType, String paymentType) {
		DCAgent.records.add("payment " + orderId + " " + iapId + " " + amount + " " + currencyType + " " + paymentType);
	}
}
