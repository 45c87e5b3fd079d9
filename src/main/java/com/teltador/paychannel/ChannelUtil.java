/*
 * Static helpers that read channel identifiers either from the app's manifest meta-data or from
 * text files in assets. Failures are logged, and the helpers return null or an empty string
 * instead of throwing.
 */
package com.teltador.paychannel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.teltador.lib.log.Logger;
import com.teltador.lib.util.MessageUtils;

/**
 * 读取各运营商的渠道号
 */
public class ChannelUtil {

	/**
	 * @return application的meta-data中key的值，没有时为null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// String.valueOf keeps non-string values usable; for example, an integer meta-data
				// value 1001 becomes "1001".
				return String.valueOf(info.metaData.get(key));
			}
		} catch (Exception e) {
			Logger.errorWithTrace("channel", e);
		}
		return null;
	}

	/**
	 * @return assets下该文件的文本，没有时为空串
	 */
	public static String getAssetsData(Context context, String fileName) {
		try {
			// A missing file arrives as an empty array and yields an empty string; trim removes
			// surrounding whitespace and line breaks.
			return new String(MessageUtils.readInternalFile(context, fileName), "UTF-8").trim();
		} catch (Exception e) {
			Logger.errorWithTrace("channel", e);
			return "";
		}
	}
}
