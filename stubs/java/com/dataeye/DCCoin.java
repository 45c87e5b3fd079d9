/*
 * 替身（stand-in）：DataEye 统计 SDK 的虚拟币接口，调用记在 DCAgent.records。
 */
package com.dataeye;

public class DCCoin {
	/**
	 * Only recorded here, whereas DataEye reports it.
	 */
	public static void gain(String coinType, String reason, long amount, long balance) {
		DCAgent.records.add("coin gain " + coinType + " " + reason + " " + amount + " " + balance);
	}

	public static void lost(String coinType, String reason, long amount, long balance) {
		DCAgent.records.add("coin lost " + coinType + " " + reason + " " + amount + " " + balance);
	}
}
