package com.teltador.lib.remoteconfig;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.http.ResponseCallback;
import com.teltador.lib.protocol.message.ConfigResp;
import com.teltador.lib.protocol.message.PacketCodec;

// 加载远程配置
public final class RemoteConfigManager$1 implements ResponseCallback {
    private RemoteConfigManager manager;

    public RemoteConfigManager$1(RemoteConfigManager m) {
        this.manager = m;
    }

    @Override
    public final void onSuccess(byte[] data) {
        try {
            PacketCodec.getInstance();
            ConfigResp resp = (ConfigResp) PacketCodec.decode(data, AppConfig.getInstance().debugEnabled).body;
            if (resp.ret == 0) {
                manager.config = resp;
                Logger.debug("remote config", "config=" + resp.configJsonStr);
            } else {
                Logger.debug("remote config", "ConfigResponse return fail");
            }
        } catch (Exception ex) {
            Logger.errorWithTrace("remote config", ex);
        }
    }

    @Override
    public final void onFailure() {
        Logger.error("remote config", "get remote config fail");
    }
}
