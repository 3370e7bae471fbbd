/*
 * Posted to the UI thread after a reply is parsed, it hands that JSON, possibly null, to the
 * helper's current callback and prints anything it throws.
 */
package com.solvimex.sdkkit.framework.channel.invoke;

import org.json.JSONObject;

final class SuccessNotifier implements Runnable {

	final HttpInvokeHelper helper;
	private final JSONObject response;

	SuccessNotifier(HttpInvokeHelper httpInvokeHelper, JSONObject userJson) {
		helper = httpInvokeHelper;
		response = userJson;
	}

	@Override
	public final void run() {
		try {
			helper.callback.onResult(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
