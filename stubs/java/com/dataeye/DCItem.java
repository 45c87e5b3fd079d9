/*
 * 替身（stand-in）：DataEye 统计 SDK 的道具接口，调用记在 DCAgent.records。
 */
package com.dataeye;

public class DCItem {
	/**
	 * Only recorded here; DataEye sends item events to its service.
	 */
	public static void buy(String itemId, String itemType, int count, long price, String coinType, String reason) {
		DCAgent.records.add("item buy " + itemId + " " + itemType + " " + count + " " + price + " " + coinType + " " + reason);
	}

	public static void get(String itemId, String itemType, int count, String reason) {
		DCAgent.records.add("item get " + itemId + " " + itemType + " " + count + " " + reason);
	}

	public static void consume(String itemId, String itemType, int count, String reason) {
		DCAgent.records.add("item consume " + itemId + " " + itemType + " " + count + " " + reason);
	}
}
