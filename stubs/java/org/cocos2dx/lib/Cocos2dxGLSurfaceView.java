/*
 * 替身（stand-in）：Cocos2d-x 引擎的 Cocos2dxGLSurfaceView。此处没有 GL 线程，
 * queueEvent 直接在调用线程上执行事件；不做任何渲染。
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
			int stencilSize) {
	}

	/**
	 * Runs the event at once on the caller's thread; GLSurfaceView queues it for the GL thread.
	 */
	public void queueEvent(Runnable event) {
		event.run();
	}
}
