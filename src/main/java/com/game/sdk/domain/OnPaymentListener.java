/*
 * Implemented by the game; success carries the amount, while failure carries a code, message and
 * amount.
 */
package com.game.sdk.domain;

/**
 * 支付结果回调
 */
public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
