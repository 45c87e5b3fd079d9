/*
 * Stores and queues the library's own analytics through MessageUtils: trigger reports are inserted
 * as rows into a local SQLite table, and pay outcomes are encoded by PacketCodec into PayResult
 * packets and handed to MessageUtils' queue. init wires the shared MessageUtils instance to a new
 * ReportDatabase, the context and a started SendThread before marking it initialized. Level, coin,
 * item, generic event and pause calls are accepted and ignored.
 */
package com.teltador.lib.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.util.ReportDatabase;
import com.teltador.lib.config.AppConfig;
import com.teltador.lib.device.DeviceInfo;
import com.teltador.lib.interfaces.HQIReporter;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.protocol.message.PayResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LocalAnalyticsReporter implements HQIReporter {
    @Override
    public final void init(Context context) {
        MessageUtils messageUtils = MessageUtils.getInstance();
        // Fields are set before the thread starts and initialized is set last, so reportTrigger
        // only reaches the database once the database and context are in place.
        messageUtils.database = new ReportDatabase(context);
        messageUtils.context = context;
        // SendThread is an inner class of MessageUtils, so it is created from that instance.
        messageUtils.sendThread = messageUtils.new SendThread();
        messageUtils.sendThread.start();
        messageUtils.initialized = true;
    }

    @Override
    public final void onPause(Context context) {
    }

    @Override
    public final void onResume(Context context) {
        // Replaces the context MessageUtils holds with the resumed one.
        MessageUtils.getInstance().context = context;
    }

    @Override
    public final void reportEvent(Context context, String eventName, String eventInfo) {
    }

    @Override
    public final void reportTrigger(Context context, int triggerId, int giftId) {
        try {
            MessageUtils messageUtils = MessageUtils.getInstance();
            // Before init, the trigger is logged as an error and dropped rather than stored.
            if (!messageUtils.initialized) {
                Logger.error("analysis", "HQReporter not inited");
                return;
            }
            SQLiteDatabase db = null;
            try {
                // A writable handle is opened per call and closed in finally, whether or not the
                // insert succeeded.
                db = messageUtils.database.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("triggerid", triggerId);
                contentValues.put("giftid", giftId);
                // One row per trigger with columns triggerid and giftid.
                db.insert("__hq_trigger_", "", contentValues);
            } catch (Exception ex) {
                Logger.errorWithTrace("base", ex);
            } finally {
                try {
                    if (db != null) {
                        // Closing errors get their own catch so they are logged under analysis and
                        // do not reach the outer handler.
                        db.close();
                    }
                } catch (Exception ex) {
                    Logger.errorWithTrace("analysis", ex);
                }
            }
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPaySuccess(Context context, int payChannelId, int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId) {
        try {
            PayResult payResult = new PayResult();
            // Terminal info from DeviceInfo is gathered on every report, with the given context.
            payResult.ter = DeviceInfo.getInstance().getTerminalInfo(
                    context);
            payResult.tid = triggerId;
            payResult.gid = giftId;
            payResult.oid = orderId;
            payResult.code = hqPayCode;
            payResult.pch = payChannelId;
            payResult.amount = realPayAmount;
            payResult.status = 1;// success
            payResult.msg = "";// msg
            // Timestamp is the local time as a 14-digit yyyyMMddHHmmss string, taken when the
            // report is built rather than when the payment finished.
            payResult.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PacketCodec.getInstance();
            // The encoded bytes go to MessageUtils' queue; unlike reportTrigger there is no
            // initialized check, so enqueue is called even before init.
            byte[] packaged = PacketCodec.encode(payResult,AppConfig.getInstance().debugEnabled);
            MessageUtils.getInstance().enqueue(packaged);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPayFail(Context context, int payChannelId, int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId, String errorMsg) {
        try {
            // Built like the success report except for status 2 and the error message.
            PayResult payResult = new PayResult();
            payResult.ter = DeviceInfo.getInstance().getTerminalInfo(
                    context);
            payResult.tid = triggerId;
            payResult.gid = giftId;
            payResult.oid = orderId;
            payResult.code = hqPayCode;
            payResult.pch = payChannelId;
            payResult.amount = realPayAmount;
            payResult.status = 2;// fail
            payResult.msg = errorMsg;// msg
            payResult.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PacketCodec.getInstance();
            byte[] packaged = PacketCodec.encode(payResult,AppConfig.getInstance().debugEnabled);
            MessageUtils.getInstance().enqueue(packaged);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    @Override
    public final void reportPayCancel(Context context, int payChannelId, int hqPayCode, String orderId, int realPayAmount, int triggerId, int giftId, String errorMsg) {
        try {
            // Same layout again with status 3 for a cancel.
            PayResult payResult = new PayResult();
            payResult.ter = DeviceInfo.getInstance().getTerminalInfo(
                    context);
            payResult.tid = triggerId;
            payResult.gid = giftId;
            payResult.oid = orderId;
            payResult.code = hqPayCode;
            payResult.pch = payChannelId;
            payResult.amount = realPayAmount;
            payResult.status = 3;// cancel
            payResult.msg = errorMsg;// msg
            payResult.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PacketCodec.getInstance();
            byte[] packaged = PacketCodec.encode(payResult,AppConfig.getInstance().debugEnabled);
            MessageUtils.getInstance().enqueue(packaged);
        } catch (Exception ex) {
            Logger.errorWithTrace("base", ex);
        }
    }

    /**
     * This reporter keeps no level, coin or item data; these methods have empty bodies because the
     * interface requires every method.
     */
    @Override
    public final void reportLevelBegin(Context context, int levelId) {
    }

    @Override
    public final void reportPassLevel(Context context, int levelId) {
    }

    @Override
    public final void reportFailLevel(Context context, int levelId, String reason) {
    }

    @Override
    public final void reportGainCoin(Context context, String accountType, String reason, int amount, int balance) {
    }

    @Override
    public final void reportComsumeCoin(Context context, String accountType, String reason, int amount, int balance) {
    }

    @Override
    public final void reportBuyItem(Context context, String itemId, String itemType, int amount, String coinType, int price, String reason) {
    }

    @Override
    public final void reportGetItem(Context context, String itemId, String itemType, int amount, String reason) {
    }

    @Override
    public final void reportComsumeItem(Context context, String itemId, String itemType, int amount, String reason) {
    }
}
