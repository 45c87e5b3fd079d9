/*
 * Keeps the current remote configuration as a ConfigResp in one shared instance. ConfigCallback
 * stores a decoded server reply only when its ret is 0. setConfigJson lets the game replace the
 * configuration with any string that parses as a JSON object.
 */
package com.teltador.lib.remoteconfig;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.http.ResponseCallback;
import com.teltador.lib.protocol.message.ConfigResp;
import com.teltador.lib.protocol.message.PacketCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置，来自服务器或由游戏设置
 */
public final class RemoteConfigManager {
	private static RemoteConfigManager instance;
	public ConfigResp config;

	private RemoteConfigManager() {
	}

	public static RemoteConfigManager getInstance() {
		if (instance == null) {
			instance = new RemoteConfigManager();
		}
		return instance;
	}

	/**
	 * 设置配置json字符串，不是合法json时抛出异常，原配置不变
	 */
	public final void setConfigJson(String jsonStr) {
		try {
			// Parsed only to validate the string; the parsed object is dropped and the raw text is
			// what gets stored.
			new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		ConfigResp resp = new ConfigResp();
		resp.configJsonStr = jsonStr;
		config = resp;
	}

	// 加载远程配置
	public static final class ConfigCallback implements ResponseCallback {
		private RemoteConfigManager manager;

		public ConfigCallback(RemoteConfigManager m) {
			this.manager = m;
		}

		@Override
		public final void onSuccess(byte[] data) {
			try {
				PacketCodec.getInstance();
				// The body is cast to ConfigResp, so a reply with another body type throws
				// ClassCastException, which the catch below logs like any decode error.
				ConfigResp resp = (ConfigResp) PacketCodec.decode(data, AppConfig.getInstance().debugEnabled).body;
				// Any nonzero ret leaves the previous config in place.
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
			// A transport failure only logs; the existing config stays.
			Logger.error("remote config", "get remote config fail");
		}
	}
}
