package com.teltador.lib.remoteconfig;

import com.teltador.lib.protocol.message.ConfigResp;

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
			new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		ConfigResp resp = new ConfigResp();
		resp.configJsonStr = jsonStr;
		config = resp;
	}
}
