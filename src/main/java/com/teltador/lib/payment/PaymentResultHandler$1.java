package com.teltador.lib.payment;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.message.LoginResp;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.protocol.http.ResponseCallback;

// 加载支付策略
public final class PaymentResultHandler$1 implements ResponseCallback {
    private PaymentResultHandler handler;

    public PaymentResultHandler$1(PaymentResultHandler h) {
        this.handler = h;
    }

    @Override
    public final void onSuccess(byte[] data) {
        try {
            PacketCodec.getInstance();
            // The response body is cast to LoginResp; a different body type throws
            // ClassCastException, which the catch below logs.
            LoginResp resp = (LoginResp) PacketCodec.decode(data, AppConfig.getInstance().debugEnabled).body;
            // The stored policy is replaced only when ret is 0; otherwise the previous policy
            // stays.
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
        Logger.error("pay", "get pay policy fail");
    }
}
