/*
 * 替身（stand-in）：DataEye 统计 SDK 的事件接口，调用记在 DCAgent.records。
 */
package com.dataeye;

public class DCEvent {
	public static void onEvent(String eventId, String label) {
		DCAgent.records.add("event " + eventId + " " + label);
	}
}
