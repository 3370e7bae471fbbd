/*
 * Writes an info-level message to the Android log under the caller's tag.
 */
package com.solvimex.sdkkit.framework.util;

import android.util.Log;

public final class HLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
