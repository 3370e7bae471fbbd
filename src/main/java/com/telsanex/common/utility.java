/*
 * Static bridge between Java and the native layer. Native code receives device info, package name,
 * version name and Lua events through the native methods. EventTracking turns an event type string
 * into a Message on the shared handler, whose owner routes it to the onHandleMessage methods;
 * openURL queues its own OPEN_URL message on that handler. handler, activity and ctx are public
 * statics that must be assigned before these methods are used.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import org.OpenUDIDNew.OpenUDID_manager;

public class utility {
	public static final int OPEN_URL = 17;

	/**
	 * Must be set before EventTracking or openURL; both call it directly.
	 */
	public static Handler handler = null;
	public static Activity activity;
	public static Context ctx;

	public static void DeviceGetInfo() {
		TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			phoneMgr.getDeviceId();
		} catch (SecurityException e) {
			// 无特权读取设备号时（Android 10 起）照常发送其余信息
		}
		// The IMEI key carries the OpenUDID value, not the device id read above.
		String szImei = "IMEI," + OpenUDID_manager.getOpenUDID();

		// String concatenation appends the text null if the version is unavailable; iso and
		// operator are instead skipped when null.
		String systemversion = phoneMgr.getDeviceSoftwareVersion();
		szImei += ",systemversion," + systemversion;

		// 获取运营商信息
		String iso = phoneMgr.getNetworkCountryIso();
		if (iso != null)
			szImei += ",iso," + iso;

		String operator = phoneMgr.getNetworkOperatorName(); // 运营商名字
		if (operator != null)
			szImei += ",operator," + operator;

		nativeSetMachineCode(szImei);
	}

	public static void DeviceGetPackageName() {
		nativeSetPackageName(ctx.getPackageName());
		nativeSetVersionName(getVersionName(ctx));
	}

	/**
	 * 回调接口
	 * 
	 * @param eventType
	 *            回调类型
	 * @param params
	 *            参数
	 */
	public static void EventTracking(String eventType, String params) {
		LogManager.d("tag EventTracking", "eventType = " + eventType + " params = " + params);

		if (null != eventType && !eventType.equals("")) {
			Message msg = new Message();
			// A non-numeric eventType throws NumberFormatException; "10002" becomes what =
			// EVENT_PAY.
			msg.what = Integer.parseInt(eventType);
			msg.obj = params;
			// Delivery is asynchronous, so the action runs later on the handler's thread, not
			// inside this call.
			handler.sendMessage(msg);
		} else {
			LogManager.e("tag EventTracking", "eventType error !");
		}
	}

	/**
	 * 获得版本名
	 * 
	 * @param mContext
	 * @return 版本名，获取失败时为空字符串
	 */
	public static String getVersionName(Context mContext) {
		String pkName = "";
		// 包管理操作管理类
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			// If the package lookup fails, the empty string set above is returned.
			pkName = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pkName;
	}

	public static native void nativeSetEventToLua(String eventType, String parm);

	private static native void nativeSetMachineCode(String str);

	private static native void nativeSetPackageName(String str);

	private static native void nativeSetVersionName(String str);

	public static void onHandleMessage(Message msg) {
		switch (msg.what) {
		case OPEN_URL:
			msg_openURL((String) msg.obj);
			break;
		default:
			break;
		}
	}

	public static void openURL(final String url) {
		// The two arg values of 1 are not read by onHandleMessage; only what and the url are.
		Message msg = handler.obtainMessage(OPEN_URL, 1, 1, url);
		handler.sendMessage(msg);
	}

	public static void msg_openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Runs on the handler thread and needs activity to be set; the URL opens in whatever app
		// handles ACTION_VIEW.
		activity.startActivity(intent);
	}

}
