/*
 * Fans every analytics call out to a static list of HQIReporter implementations, in the order they
 * were added. init registers a DataEyeReporter when the DCAgent class can be loaded and then a
 * LocalAnalyticsReporter; addReporter can append more. The report methods loop over the list and
 * pass arguments through, except that level, coin and item methods first replace string fields
 * that MessageUtils.isEmpty flags with empty text. All state is static, so getInstance returns an
 * object with no fields of its own and the static methods work without it.
 */
package com.teltador.lib.report;

import android.content.Context;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.interfaces.HQIReporter;
import com.teltador.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ReporterHub {
    private static ReporterHub instance = null;
    /**
     * Shared by all calls and never cleared; each call to init appends new reporters, so a second
     * init would deliver every report twice.
     */
    private static List<HQIReporter> reporters = new ArrayList<HQIReporter>();
    /**
     * Loaded by name so DataEye is optional: without it on the classpath the reporter is skipped.
     */
    private static String dataEyeClassName = "com.dataeye.DCAgent";

    private ReporterHub() {
    }

    public static ReporterHub getInstance() {
        if (instance == null) {
            instance = new ReporterHub();
        }
        return instance;
    }

    public static void init(Context context) {
        // dateye reporter
        try {
            // When the class is missing, Class.forName throws ClassNotFoundException and only the
            // error line is logged.
            Class<?> dataeyeClz = Class.forName(dataEyeClassName);
            if (dataeyeClz != null) {
                HQIReporter dataEyeReporter = new DataEyeReporter();
                // DataEyeReporter.init catches its own errors, so the reporter is added even if
                // agent setup failed.
                dataEyeReporter.init(context);
                reporters.add(dataEyeReporter);
            }
        } catch (Exception ex) {
            Logger.error("base", "dataeye reporter init fail");
        }

        // HQ reporter
        try {
            // Added whether or not DataEye was found; if its init throws, it is left out of the
            // list.
            HQIReporter hqReporter = new LocalAnalyticsReporter();
            hqReporter.init(context);
            reporters.add(hqReporter);
        } catch (Exception ex) {
            Logger.error("base", "HQ reporter init fail");
        }
    }

    public static void onPause(Context context) {
        for (HQIReporter r : reporters) {
            // Each loop calls reporters in list order, and an exception thrown by one ends the
            // loop, so later reporters miss that call.
            r.onPause(context);
        }
    }

    public static void onResume(Context context) {
        for (HQIReporter r : reporters) {
            // With an empty list, before init, each report and lifecycle call does nothing.
            r.onResume(context);
        }
    }

    public static void addReporter(HQIReporter r) {
        // Null is ignored; duplicates are not checked, so adding the same reporter twice calls it
        // twice.
        if (r != null) {
            reporters.add(r);
        }
    }

    public static void reportEvent(Context context, String eventName,
                                   String eventInfo) {
        for (HQIReporter r : reporters) {
            // Event name and info are passed untouched; no empty check is applied here or in the
            // trigger and pay methods.
            r.reportEvent(context, eventName, eventInfo);
        }
    }

    public static void reportTrigger(Context context, int triggerId, int giftId) {
        for (HQIReporter r : reporters) {
            r.reportTrigger(context, triggerId, giftId);
        }
    }

    public static void reportPaySuccess(Context context, int payChannelId,
                                        int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId) {
        for (HQIReporter r : reporters) {
            // Arguments are forwarded unchanged to each reporter, including a null orderId.
            r.reportPaySuccess(context, payChannelId, hqPayCode, orderId,
                    realPayAmount, triggerId, giftId);
        }
    }

    public static void reportPayCancel(Context context, int payChannelId,
                                       int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId,
                                       String errorMsg) {
        for (HQIReporter r : reporters) {
            r.reportPayCancel(context, payChannelId, hqPayCode, orderId,
                    realPayAmount, triggerId, giftId, errorMsg);
        }
    }

    public static void reportPayFail(Context context, int payChannelId,
                                     int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId,
                                     String errorMsg) {
        for (HQIReporter r : reporters) {
            r.reportPayFail(context, payChannelId, hqPayCode, orderId,
                    realPayAmount, triggerId, giftId, errorMsg);
        }
    }

    public static void reportLevelBegin(Context context, int levelId) {
        for (HQIReporter r : reporters) {
            r.reportLevelBegin(context, levelId);
        }
    }

    public static void reportPassLevel(Context context, int levelId) {
        for (HQIReporter r : reporters) {
            r.reportPassLevel(context, levelId);
        }
    }

    public static void reportFailLevel(Context context, int levelId,
                                       String reason) {
        // Whatever MessageUtils.isEmpty flags is passed on as empty text; other values go through
        // unchanged.
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportFailLevel(context, levelId, reason);
        }
    }

    public static void reportGainCoin(Context context, String accountType,
                                      String reason, int amount, int balance) {
        // Both string fields are checked separately; amount and balance are not checked.
        if (MessageUtils.isEmpty(accountType)) {
            accountType = "";
        }
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportGainCoin(context, accountType, reason, amount, balance);
        }
    }

    public static void reportComsumeCoin(Context context, String accountType,
                                         String reason, int amount, int balance) {
        if (MessageUtils.isEmpty(accountType)) {
            accountType = "";
        }
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportComsumeCoin(context, accountType, reason, amount, balance);
        }
    }

    public static void reportBuyItem(Context context, String itemId,
                                     String itemType, int amount, String coinType, int price, String reason) {
        // All four string arguments are normalised the same way; amount and price are passed as
        // given.
        if (MessageUtils.isEmpty(itemId)) {
            itemId = "";
        }
        if (MessageUtils.isEmpty(itemType)) {
            itemType = "";
        }
        if (MessageUtils.isEmpty(coinType)) {
            coinType = "";
        }
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportBuyItem(context, itemId, itemType, amount, coinType, price, reason);
        }
    }

    public static void reportGetItem(Context context, String itemId,
                                     String itemType, int amount, String reason) {
        // Same normalisation for the three strings of item gains.
        if (MessageUtils.isEmpty(itemId)) {
            itemId = "";
        }
        if (MessageUtils.isEmpty(itemType)) {
            itemType = "";
        }
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportGetItem(context, itemId, itemType, amount, reason);
        }
    }

    public static void reportComsumeItem(Context context, String itemId,
                                         String itemType, int amount, String reason) {
        // And again for item consumption, before the fan-out.
        if (MessageUtils.isEmpty(itemId)) {
            itemId = "";
        }
        if (MessageUtils.isEmpty(itemType)) {
            itemType = "";
        }
        if (MessageUtils.isEmpty(reason)) {
            reason = "";
        }
        for (HQIReporter r : reporters) {
            r.reportComsumeItem(context, itemId, itemType, amount, reason);
        }
    }
}
