/*
 * 替身（stand-in）：TalkingData 统计 SDK。只记录收到的调用，供测试查看。
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {
	public static final List<String> records = new ArrayList<String>();

	public static void onResume(Context context) {
		records.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		records.add("onPause " + context.getClass().getSimpleName());
	}
}
