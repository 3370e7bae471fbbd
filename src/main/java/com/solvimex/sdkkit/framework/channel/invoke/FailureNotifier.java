/*
 * Reports a failed request by passing null to the helper's current callback, printing and
 * swallowing anything the callback throws.
 */
package com.solvimex.sdkkit.framework.channel.invoke;

final class FailureNotifier implements Runnable {

	final HttpInvokeHelper helper;

	FailureNotifier(HttpInvokeHelper httpInvokeHelper) {
		helper = httpInvokeHelper;
	}

	@Override
	public final void run() {
		try {
			helper.callback.onResult(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
