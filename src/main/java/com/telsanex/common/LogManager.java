package com.telsanex.common;

import android.util.Log;

/**
 * 日志管理
 * 
 */
public class LogManager {

	/**
	 * d() and e() log only while this is true. Being a Boolean, setting it to null makes both
	 * throw on unboxing.
	 */
	public static Boolean isDevMode = false;

	/**
	 * 调试信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (isDevMode) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 错误信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (isDevMode) {
			Log.e(tag, msg);
		}
	}

}
