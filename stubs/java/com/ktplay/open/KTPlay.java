/*
 * 替身（stand-in）：KTPlay 社交 SDK 的入口。没有真正的社区界面与服务；
 * 它保存注册的监听器（供测试触发），并把界面类调用记在 records 里。
 */
package com.ktplay.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KTPlay {
	public interface OnDispatchRewardsListener {
		void onDispatchRewards(ArrayList<KTRewardItem> rewards);
	}

	public interface OnActivityStatusChangedListener {
		void onActivityChanged(boolean hasNewActivity);
	}

	public static final List<String> records = new ArrayList<String>();
	public static OnDispatchRewardsListener rewardsListener;
	public static OnActivityStatusChangedListener activityStatusListener;
	private static boolean started = false;

	public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
		started = true;
	}

	public static boolean isEnabled() {
		return started;
	}

	public static void setOnDispatchRewardsListener(OnDispatchRewardsListener listener) {
		rewardsListener = listener;
	}

	public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
		activityStatusListener = listener;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setNotificationEnabled(boolean enabled) {
		records.add("notification " + enabled);
	}

	public static void showInterstitialNotification() {
		records.add("interstitial");
	}

	public static void show() {
		records.add("show");
	}
}
