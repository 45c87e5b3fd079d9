/*
 * Hands a named message with its payload to native game code on the Cocos2d-x GL thread. The
 * surface view class is found by reflection and its queueEvent runs the native call later, so
 * postMessage returns before delivery; lookup or delivery errors are only logged under "game".
 */
package com.teltador.lib.nativebridge;

import com.teltador.lib.log.Logger;

import java.lang.reflect.Method;

/**
 * Cocos2dx与Android通讯桥//The bridge between Cocos2dx and Android
 *
 */
public class CocosBridge {
    /**
     * 游戏层响应消息
     */
    public static void postMessage(String messageName, String payload) {
        try {
            Class<?> clz = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
            Method getInstance = clz.getMethod("getInstance");
            Method queueEvent = clz.getMethod("queueEvent", Runnable.class);
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object surfaceView = getInstance.invoke(clz);
            queueEvent.invoke(surfaceView, new Runnable() {
                @Override
                public final void run() {
                    try {
                        CocosBridge.nativePostMessage(messageName, payload);
                    } catch (Exception ex) {
                        Logger.errorWithTrace("game", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.errorWithTrace("game", ex);
        }
    }

    private native static void nativePostMessage(String messageName, String payload);
}
