/*
 * Hosts the Cocos2d-x game: it loads the native cocos2dcpp library, builds a GL surface, then sets
 * up the game helper singletons and a payment channel. Each resume and pause goes, after the
 * superclass call, to the same helpers and the TCAgent analytics agent.
 */
package com.teltador.thehero;

import android.os.Bundle;

import com.teltador.lib.KtPlayLib;
import com.teltador.lib.log.Logger;
import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.interfaces.HQJniGameLib;
import com.teltador.mi.CustomMiPay;
import com.teltador.paychannel.ChannelUtil;
import com.tendcloud.tenddata.TCAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The library is loaded ahead of super.onCreate so the native code is in place before any
		// superclass setup runs.
		System.loadLibrary("cocos2dcpp");
		super.onCreate(savedInstanceState);
		HQGameLib.getInstance().init(this, false, true);
		HQJniGameLib.getInstance().init(this);

		CustomMiPay payChannel = new CustomMiPay();
		payChannel.init(this, null);
		HQGameLib.getInstance().setMircoPayChannel(this, payChannel);
		
		KtPlayLib.getInstance().init(this);
		
		// The package name and the channel identifiers read from manifest meta-data keys and an
		// assets file are only logged here.
		Logger.debug("channel", "package=" + HQGameLib.getInstance().getTerminalInfo(this).pn);
		Logger.debug("channel", "CM channel=" + ChannelUtil.getMetaData(this, "GL_CHANNEL"));
		Logger.debug("channel", "CU channel=" + ChannelUtil.getAssetsData(this, "premessable.txt"));
		Logger.debug("channel", "CT channel=" + ChannelUtil.getMetaData(this, "EGAME_CHANNEL"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		HQGameLib.getInstance().onResume(this);
		HQJniGameLib.getInstance().onResume(this);
		TCAgent.onResume(this);
		KtPlayLib.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HQGameLib.getInstance().onPause(this);
		HQJniGameLib.getInstance().onPause(this);
		TCAgent.onPause(this);
		KtPlayLib.getInstance().onPause(this);
	}
}
