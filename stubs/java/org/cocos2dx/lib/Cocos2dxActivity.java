/*
 * 替身（stand-in）：Cocos2d-x 引擎的 Cocos2dxActivity。真正的引擎在此无法获得；
 * 这里只创建 onCreateView() 给出的视图并显示，不运行任何渲染。
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads no native library, unlike Cocos2d-x's onCreate.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
