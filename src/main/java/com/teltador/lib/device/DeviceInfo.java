/*
 * Holds device and app facts for the whole process. One lazily created DeviceInfo carries a
 * terminalInfo object that is assigned from outside. Static helpers read the Wi-Fi MAC, the total
 * RAM from /proc/meminfo, the first non-loopback IPv4 address, and the package's name and version
 * through the Android APIs.
 */
package com.teltador.lib.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.teltador.lib.interfaces.HQTerminalInfo;
import com.teltador.lib.util.MessageUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 终端信息，由HQGameLib.init填写
 */
public final class DeviceInfo {
	private static DeviceInfo instance;
	public HQTerminalInfo terminalInfo;

	private DeviceInfo() {
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * Returns whatever terminalInfo currently holds, which is null until something assigns it.
	 */
	public final HQTerminalInfo getTerminalInfo(Context context) {
		return terminalInfo;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/**
	 * @return 总内存，单位MB
	 */
	public static int getTotalRam() throws Exception {
		for (String line : new String(MessageUtils.readFileBytes("/proc/meminfo")).split("\n")) {
			if (line.startsWith("MemTotal:")) {
				// Every non-digit is stripped before parsing, so the line must hold a single
				// number; for example, "MemTotal:  3809536 kB" becomes 3809536, and dividing by
				// 1024 gives 3720 MB.
				return (int) (Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024);
			}
		}
		// Reached only when no line starts with "MemTotal:".
		return 0;
	}

	/**
	 * @return 第一个非回环的IPv4地址，没有时为空串
	 */
	public static String getIpAddress() throws Exception {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				// Addresses are scanned in the order the platform lists the interfaces, so that
				// order decides which IPv4 address counts as first; IPv6 addresses are skipped.
				if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		return "";
	}

	public static int getVersionCode(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
