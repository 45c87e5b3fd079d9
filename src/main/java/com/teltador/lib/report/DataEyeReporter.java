/*
 * Forwards game analytics to the DataEye DCAgent SDK: pay outcomes and triggers become custom
 * events, while levels, coins and items map onto the SDK's dedicated level, coin and item calls.
 * Each method wraps its SDK call in a try block and logs any exception under "base", so a failing
 * SDK call never reaches the caller. init must run first to configure the agent with AppConfig's
 * extend2 and channel values; onPause and onResume pass the lifecycle through.
 */
package com.teltador.lib.report;

import android.content.Context;

import com.dataeye.DCAgent;
import com.dataeye.DCCoin;
import com.dataeye.DCEvent;
import com.dataeye.DCItem;
import com.dataeye.DCVirtualCurrency;
import com.dataeye.plugin.DCLevels;
import com.teltador.lib.config.AppConfig;
import com.teltador.lib.interfaces.HQIReporter;
import com.teltador.lib.log.Logger;

public final class DataEyeReporter implements HQIReporter {
    /**
     * Event names for the custom events built below; each pay event carries the same
     * hqPayCode_triggerId_giftId info string.
     */
    private static String paySuccessEvent = "pay_success";
    private static String payFailEvent = "pay_fail";
    private static String payCancelEvent = "pay_cancel";
    private static String triggerEvent = "trigger";

    @Override
    public final void init(Context context) {
        // dataeye reporter
        try {
            DCAgent.initConfig(context, AppConfig.getInstance().extend2,
                    AppConfig.getInstance().channel);
            // SDK debug mode follows AppConfig's debugEnabled flag.
            if (AppConfig.getInstance().debugEnabled) {
                DCAgent.setDebugMode(true);
            } else {
                DCAgent.setDebugMode(false);
            }
            // The interval value is passed to the SDK as given; pay success additionally forces an
            // immediate upload.
            DCAgent.setUploadInterval(60);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void onPause(Context context) {
        try {
            DCAgent.onPause(context);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void onResume(Context context) {
        try {
            DCAgent.onResume(context);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportEvent(Context context, String eventName,
                                  String eventInfo) {
        try {
            DCEvent.onEvent(eventName, eventInfo);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportTrigger(Context context, int triggerId, int giftId) {
        try {
            StringBuilder eventInfo = new StringBuilder();
            // Event info joins the ids with underscores: trigger 12 and gift 3 give "12_3".
            eventInfo.append(String.valueOf(triggerId)).append("_").append(String.valueOf(giftId));
            // Sent through reportEvent, which catches its own SDK errors, so this outer try only
            // covers building the string.
            reportEvent(context, triggerEvent, eventInfo.toString());
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPaySuccess(Context context, int payChannelId,
                                       int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId) {
        try {
            StringBuilder eventInfo = new StringBuilder();
            // Info string is hqPayCode_triggerId_giftId, e.g. code 5, trigger 12, gift 3 give
            // "5_12_3"; the fail and cancel reports below use the same layout.
            eventInfo.append(String.valueOf(hqPayCode)).append("_").append(String.valueOf(triggerId)).append("_").append(String.valueOf(giftId));
            reportEvent(context, paySuccessEvent, eventInfo.toString());
            // 金额由分换算为元，保留小数：199 分为 1.99 元
            DCVirtualCurrency.paymentSuccess(orderId, String.valueOf(giftId), realPayAmount / 100.0, "CNY", String.valueOf(triggerId));
            // Forces an upload right away instead of waiting for the next timed upload.
            DCAgent.uploadNow();
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPayFail(Context context, int payChannelId,
                                    int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId,
                                    String errorMsg) {
        try {
            StringBuilder eventInfo = new StringBuilder();
            eventInfo.append(String.valueOf(hqPayCode)).append("_").append(String.valueOf(triggerId)).append("_").append(String.valueOf(giftId));
            // Failures only send the custom event; unlike success there is no payment record, and
            // errorMsg, orderId and the amount are not sent.
            reportEvent(context, payFailEvent, eventInfo.toString());
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPayCancel(Context context, int payChannelId,
                                      int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId,
                                      String errorMsg) {
        try {
            StringBuilder eventInfo = new StringBuilder();
            eventInfo.append(String.valueOf(hqPayCode)).append("_").append(String.valueOf(triggerId)).append("_").append(String.valueOf(giftId));
            // Same as failures: one custom event, with errorMsg and the amount left out.
            reportEvent(context, payCancelEvent, eventInfo.toString());
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportLevelBegin(Context context, int levelId) {
        try {
            // Level ids are sent as decimal strings, e.g. 7 becomes "7".
            DCLevels.begin(String.valueOf(levelId));
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPassLevel(Context context, int levelId) {
        try {
            DCLevels.complete(String.valueOf(levelId));
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportFailLevel(Context context, int levelId,
                                      String reason) {
        try {
            // The reason goes through unchanged; ReporterHub turns values it finds empty into
            // empty text before calling here.
            DCLevels.fail(String.valueOf(levelId), reason);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportGainCoin(Context context, String accountType,
                                     String reason, int amount, int balance) {
        try {
            // Amount and balance are passed through as given; no check is made that they agree.
            DCCoin.gain(accountType, reason, amount, balance);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportComsumeCoin(Context context, String accountType,
                                        String reason, int amount, int balance) {
        try {
            // Coin consumption maps onto the SDK's lost call with the same four values.
            DCCoin.lost(accountType, reason, amount, balance);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportBuyItem(Context context, String itemId,
                                    String itemType, int amount, String coinType, int price, String reason) {
        try {
            // Argument order differs from this method's: price comes before coinType in the SDK
            // call.
            DCItem.buy(itemId, itemType, amount, price, coinType, reason);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }

    }

    @Override
    public final void reportGetItem(Context context, String itemId,
                                    String itemType, int amount, String reason) {
        try {
            DCItem.get(itemId, itemType, amount, reason);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }

    }

    @Override
    public final void reportComsumeItem(Context context, String itemId, String itemType, int amount, String reason) {
        try {
            DCItem.consume(itemId, itemType, amount, reason);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }
}
