/*
 * Writes SDK debug messages to the Android log under one fixed tag.
 */
package com.game.sdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {
	private static final String TAG = "TTWSDK";

	public static void msg(String msg) {
		Log.d(TAG, msg);
	}
}
