/*
 * Tries to turn mobile data on when neither the mobile network nor Wi-Fi is connected or
 * connecting. toggleMobileData uses reflection to read the object held in the
 * ConnectivityManager's mService field and then invokes that object's setMobileDataEnabled method.
 * enableNetwork catches and logs any Exception from these steps, so none of them reaches its
 * caller.
 */
package com.teltador.thehero;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teltador.lib.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetworkUtil
{
    /**
     * 启用数据流量
     */
    public static void enableNetwork(Context context) {
        try {
            // Data is toggled only when both checks return false. If getNetworkInfo returns null
            // for a network type the device lacks, the resulting exception is caught below.
            if (!NetworkUtil.isMobileDataEnable(context) && !NetworkUtil.isWifiDataEnable(context)) {
                Logger.debug("game", "try to enable network");
                NetworkUtil.toggleMobileData(context, true);
            }
        } catch (Exception e) {
            Logger.errorWithTrace("NetworkUtil.enableNetwork", e);
        }
    }

    /**
     * 设定数据流量
     */
    private static void toggleMobileData(Context context, boolean enabled) throws Exception {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get the internal connectivity service held in the "mService" field.
        Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
        iConMgrField.setAccessible(true);

        // The lookup below searches the runtime class of this service object, so getDeclaredMethod
        // finds setMobileDataEnabled only if that class declares the method itself.
        Object iConMgr = iConMgrField.get(conMgr);
        Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());

        // 设定setMobileDataEnabled标志位
        Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);
        setMobileDataEnabledMethod.invoke(iConMgr, enabled);
    }
    
    /**
     * 移动数据是否连接
     */
    private static boolean isMobileDataEnable(Context context) throws Exception {
    	return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
    }
    /**
     * WiFi是否连接
     */
    private static boolean isWifiDataEnable(Context context) throws Exception {
    	return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    }
}
