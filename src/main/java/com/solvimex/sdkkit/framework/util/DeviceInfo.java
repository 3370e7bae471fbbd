/*
 * Returns the device model and "Android " plus the OS release, for example "Android 9".
 */
package com.solvimex.sdkkit.framework.util;

import android.app.Activity;
import android.os.Build;

/**
 * 设备信息：机型和系统版本
 */
public final class DeviceInfo {

	public static String[] read(Activity activity) {
		return new String[] { Build.MODEL, "Android " + Build.VERSION.RELEASE };
	}
}
