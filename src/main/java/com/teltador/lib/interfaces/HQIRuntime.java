/*
 * Supplies default runtime behaviour: no login state, a login that succeeds at once, and a sound
 * switch persisted in private shared preferences.
 */
package com.teltador.lib.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class HQIRuntime {

	public boolean hasLogin() {
		return false;
	}

	public void onLogin(Context context, HashMap<String, String> params, HQILoginListener listener) {
		if (listener != null)
			listener.onLoginSuccess(null);
	}

	public boolean hasQuitDeposit() {
		return false;
	}

	public void onGameExit(Context context) {
	}

	/**
	 * game has paused
	 * 
	 * @param context
	 */
	public void onGamePause(Context context) {
	}

	public boolean isSoundEnable(Context context) {
		// Defaults to true, so sound is on until setSoundEnable writes false.
		return context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).getBoolean("__hq_sound_switch_", true);
	}

	public void setSoundEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit();
		editor.putBoolean("__hq_sound_switch_", enable);
		editor.commit();
	}

	public void moreGame(Context context) {}
}
