/*
 * Declares the analytics reporting contract: lifecycle hooks (init, onResume, onPause) plus one
 * method per kind of event, covering custom events, triggers, payment outcomes, level progress,
 * and the flow of currency and items. Every method receives the Android Context as its first
 * argument.
 */
package com.teltador.lib.interfaces;

import android.content.Context;

public interface HQIReporter {

	public void init(Context context);

	public void onResume(Context context);

	public void onPause(Context context);

	public void reportEvent(Context context, String eventId, String eventParam);//@param eventParam 如果event has no parameter, pass empty string.

	public void reportTrigger(Context context, int triggerId, int status);

	/**
	 * The three payment methods share one parameter list; cancel and fail add only a reason
	 * string.
	 */
	public void reportPaySuccess(Context context, int triggerId, int payChannelId, String itemName, int hqPayCode, int payAmount, int giftId);

	public void reportPayCancel(Context context, int triggerId, int payChannelId, String itemName, int hqPayCode, int payAmount, int giftId, String reason);

	public void reportPayFail(Context context, int triggerId, int payChannelId, String itemName, int hqPayCode, int payAmount, int giftId, String reason);

	public void reportLevelBegin(Context context, int levelId);

	public void reportPassLevel(Context context, int levelId);

	public void reportFailLevel(Context context, int levelId, String reason);

	/**
	 * Gain and consume coin take the amount of the change and the resulting balance as separate
	 * integers.
	 */
	public void reportGainCoin(Context context, String currencyName, String reason, int amount, int balance);

	public void reportComsumeCoin(Context context, String currencyName, String reason, int amount, int balance);

	public void reportBuyItem(Context context, String currencyName, String accountId, int count, String itemName, int price, String locationIP);// 购买游戏内虚拟商品

	public void reportComsumeItem(Context context, String itemName, String accountId, int count, String reason);// 消耗game item

	public void reportGetItem(Context context, String itemName, String reason, int count, String accountId);// 获得game item

}
