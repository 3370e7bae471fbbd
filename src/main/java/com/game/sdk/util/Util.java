/*
 * Reads string settings from the manifest's application meta-data and a few facts about the
 * device. getGameAndAppId copies three of those settings into static fields of TTWAppService; any
 * setting missing from the manifest is stored there as null.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.game.sdk.TTWAppService;

/**
 * 读取清单设置与设备信息
 */
public class Util {

	/**
	 * 清单 application 下的 meta-data 设置，没有时为 null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf also turns a meta-data value that Android stored as a number into
			// text, so a game id written as 1 comes back as "1".
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is logged and handled like a missing key, giving null.
			e.printStackTrace();
		}
		return null;
	}

	public static void getGameAndAppId(Context context) {
		TTWAppService.gameid = getMetaData(context, "TTW_GAMEID");
		TTWAppService.appid = getMetaData(context, "TTW_APPID");
		TTWAppService.agentid = getMetaData(context, "TTW_AGENTID");
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null id from the telephony service becomes an empty string, so this method never
		// returns null.
		return deviceId == null ? "" : deviceId;
	}

	public static String getUserUa(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
