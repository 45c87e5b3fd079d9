/*
 * 替身（stand-in）：KTPlay 社交 SDK 的帐号管理（登录服务）。以游戏用户 id 登录，
 * 保存当前帐号与昵称，登录状态变化时通知注册的监听器。
 */
package com.ktplay.open;

import java.util.HashMap;
import java.util.Map;

public class KTAccountManager {
	public interface OnLoginStatusChangedListener {
		void onLoginStatusChanged(boolean isLoggedIn, KTUser user);
	}

	public interface KTGameUserLoginListener {
		void onLoginResult(boolean success, String gameUserId, KTUser user, KTError error);
	}

	public interface OnSetNicknameListener {
		void onSetNicknameResult(boolean success, String nickname, KTUser user, KTError error);
	}

	static final Map<String, KTUser> users = new HashMap<String, KTUser>();
	private static KTUser current;
	private static OnLoginStatusChangedListener loginStatusListener;

	public static void setLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		loginStatusListener = listener;
	}

	public static boolean isLoggedIn() {
		return current != null;
	}

	public static KTUser currentAccount() {
		return current;
	}

	/**
	 * Answers at once on the calling thread and keeps accounts only in the static users map,
	 * unlike KTPlay, which logs in through its server and calls back later.
	 */
	public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
		if (gameUserId == null || gameUserId.length() == 0) {
			listener.onLoginResult(false, gameUserId, null, new KTError("empty game user id"));
			return;
		}
		KTUser user = users.get(gameUserId);
		if (user == null) {
			user = new KTUser(gameUserId, gameUserId);
			users.put(gameUserId, user);
		}
		current = user;
		listener.onLoginResult(true, gameUserId, user, null);
		if (loginStatusListener != null) {
			loginStatusListener.onLoginStatusChanged(true, user);
		}
	}

	public static void setNickname(String nickname, OnSetNicknameListener listener) {
		if (current == null || nickname == null || nickname.length() == 0) {
			listener.onSetNicknameResult(false, nickname, current, new KTError(current == null ? "not logged in" : "empty nickname"));
			return;
		}
		current.nickname = nickname;
		listener.onSetNicknameResult(true, nickname, current, null);
	}
}
