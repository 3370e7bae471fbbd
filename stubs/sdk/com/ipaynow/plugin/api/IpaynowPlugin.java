/*
 * Stand-in for the ipaynow payment plugin, a billing service (not served by any registry). It takes no
 * payment: every order is answered unpaid, respCode "02", through the calling activity's onActivityResult,
 * where the real plugin returns its result too.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class IpaynowPlugin {
	private static ProgressDialog payLoading;

	public static void setPayLoading(ProgressDialog dialog) {
		payLoading = dialog;
	}

	public static void pay(final Activity activity, String payData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (payLoading != null && payLoading.isShowing()) {
					payLoading.dismiss();
				}
				Intent data = new Intent();
				data.putExtra("respCode", "02");
				data.putExtra("respMsg", "unpaid");
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, 0, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
