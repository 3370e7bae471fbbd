/*
 * Keeps at most one progress dialog and posts every show and dismiss to the main looper, so both
 * can be called from background threads.
 */
package com.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 进度对话框：可在任意线程调用，在主线程显示和关闭
 */
public class DialogUtil {
	private static ProgressDialog dialog;
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showDialog(final Context context, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new show replaces any dialog already showing rather than stacking on it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(context);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * Posted after any pending show on the same handler, so a show followed by a dismiss ends with
	 * no dialog.
	 */
	public static void dismissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		});
	}
}
