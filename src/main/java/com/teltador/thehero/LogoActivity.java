/*
 * Shows a logo screen for two seconds, then starts AppActivity in a new task and finishes itself.
 * If the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the logo closes at once and the
 * existing task shows instead. Resume and pause go to the helper libraries and the analytics
 * agent.
 */
package com.teltador.thehero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.interfaces.HQJniGameLib;
import com.tendcloud.tenddata.TCAgent;

public class LogoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		// This flag is set when an already running task is brought forward, so finishing here
		// avoids starting a second game activity.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doEnterGame();
				}
			}, 2000L);
		}
	}

	void doEnterGame() {
		Intent intent = new Intent();
		intent.setClass(this, AppActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HQGameLib.getInstance().onResume(this);
		HQJniGameLib.getInstance().onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HQGameLib.getInstance().onPause(this);
		HQJniGameLib.getInstance().onPause(this);
		TCAgent.onPause(this);
	}
}
