/*
 * 替身（stand-in）：DataEye 统计 SDK。不上传任何数据，只把收到的调用记在 records 里，供测试查看。
 */
package com.dataeye;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DCAgent {
	public static final List<String> records = new ArrayList<String>();

	public static void initConfig(Context context, String appId, String channel) {
		records.add("initConfig " + appId + " " + channel);
	}

	public static void setDebugMode(boolean debug) {
		records.add("setDebugMode " + debug);
	}

	public static void setUploadInterval(int seconds) {
		records.add("setUploadInterval " + seconds);
	}

	public static void onResume(Context context) {
		records.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		records.add("onPause " + context.getClass().getSimpleName());
	}

	/**
	 * Only records the call; the DataEye SDK would upload its queued data now.
	 */
	public static void uploadNow() {
		records.add("uploadNow");
	}
}
