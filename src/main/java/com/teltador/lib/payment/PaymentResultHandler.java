/*
 * Receives the outcome of a payment, records it with every registered reporter through ReporterHub
 * and then calls the game's listener. The single instance holds the current payment's state in
 * public fields; context and paymentParm must be set before onPayResult runs, because each report
 * reads them. PayPolicyCallback fills in policy from a server reply decoded by PacketCodec.
 */
package com.teltador.lib.payment;

import android.content.Context;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.interfaces.HQIPayResultListener;
import com.teltador.lib.interfaces.HQIPaymentChannel;
import com.teltador.lib.interfaces.HQIPaymentListener;
import com.teltador.lib.interfaces.HQPaymentParm;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.http.ResponseCallback;
import com.teltador.lib.protocol.message.LoginResp;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.report.ReporterHub;

/**
 * 支付结果处理器，负责回调游戏
 *
 */
public final class PaymentResultHandler implements HQIPayResultListener {
    private static PaymentResultHandler instance = null;
    // payPolicy
    public LoginResp policy = null;
    // 游戏支付回调
    public HQIPaymentListener listener = null;
    // 当前支付参数
    public HQPaymentParm paymentParm = null;
    // 支付通道
    public HQIPaymentChannel channel;
    // 上下文
    public Context context;

    private PaymentResultHandler() {
    }

    public static PaymentResultHandler getInstance() {
        if (instance == null) {
            instance = new PaymentResultHandler();
        }
        return instance;
    }

    @Override
    public final void onPayResult(PAY_RESULT rlt, int payAmount, String orderId,
                                  String errorMsg) {
        // 上报结果
        try {
            // Results other than success and cancel are treated as failures, both here and in the
            // listener callback below.
            if (rlt == PAY_RESULT.success) {
                Logger.debug("pay", "pay success, amount=" + payAmount + "," + "orderid=" + orderId);
                // If paymentParm is null the NullPointerException is caught below and only logged,
                // and the game is still called back.
                ReporterHub.getInstance().reportPaySuccess(context, paymentParm.getPayChannelId(), paymentParm.getHqPayCode(), orderId, payAmount, paymentParm.getTriggerId(), paymentParm.getGiftId());
            } else if (rlt == PAY_RESULT.cancel) {
                Logger.debug("pay", "pay cancel:" + errorMsg);
                ReporterHub.getInstance().reportPayCancel(context, paymentParm.getPayChannelId(), paymentParm.getHqPayCode(), orderId, payAmount, paymentParm.getTriggerId(), paymentParm.getGiftId(), errorMsg);
            } else {
                Logger.debug("pay", "pay fail:" + errorMsg);
                ReporterHub.getInstance().reportPayFail(context, paymentParm.getPayChannelId(), paymentParm.getHqPayCode(), orderId, payAmount, paymentParm.getTriggerId(), paymentParm.getGiftId(), errorMsg);
            }
        } catch (Exception ex) {
            Logger.errorWithTrace("pay", ex);
        }

        // 回调游戏
        try {
            // Kept in its own try so a reporting failure never stops the game from hearing the
            // result; with no listener set the result is only reported.
            if (listener != null) {
                if (rlt == PAY_RESULT.success) {
                    listener.onPaySuccess(payAmount);
                } else if (rlt == PAY_RESULT.cancel) {
                    listener.onPayCancel(errorMsg);
                } else {
                    listener.onPayFail(errorMsg);
                }
            }
        } catch (Exception ex) {
            Logger.errorWithTrace("pay", ex);
        }
    }

    // 加载支付策略
    public static final class PayPolicyCallback implements ResponseCallback {
        private PaymentResultHandler handler;

        public PayPolicyCallback(PaymentResultHandler h) {
            this.handler = h;
        }

        @Override
        public final void onSuccess(byte[] data) {
            try {
                PacketCodec.getInstance();
                // The decoded body is cast to LoginResp; a reply of another type throws
                // ClassCastException, which is caught and logged.
                LoginResp resp = (LoginResp) PacketCodec.decode(data, AppConfig.getInstance().debugEnabled).body;
                // Only ret 0 replaces the stored policy; any other value leaves the previous
                // policy, possibly null, in place.
                if (resp.ret == 0) {
                    handler.policy = resp;
                    Logger.debug("pay",
                            "pay policy=" + handler.policy.policy);
                } else {
                    Logger.debug("pay", "PayPolicyResponse return fail");
                }
            } catch (Exception ex) {
                Logger.errorWithTrace("pay", ex);
            }
        }

        @Override
        public final void onFailure() {
            // A transport failure leaves policy unchanged.
            Logger.error("pay", "get pay policy fail");
        }
    }
}
