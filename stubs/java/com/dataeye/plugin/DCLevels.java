/*
 * 替身（stand-in）：DataEye 统计 SDK 的关卡接口，调用记在 DCAgent.records。
 */
package com.dataeye.plugin;

import com.dataeye.DCAgent;

public class DCLevels {
	/**
	 * Only recorded here; DataEye reports level events.
	 */
	public static void begin(String levelId) {
		DCAgent.records.add("level begin " + levelId);
	}

	public static void complete(String levelId) {
		DCAgent.records.add("level complete " + levelId);
	}

	public static void fail(String levelId, String reason) {
		DCAgent.records.add("level fail " + levelId + " " + reason);
	}
}
