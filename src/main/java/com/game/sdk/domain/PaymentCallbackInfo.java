/*
 * Success data for OnPaymentListener; money is an integer amount.
 */
package com.game.sdk.domain;

/**
 * 支付成功信息
 */
public class PaymentCallbackInfo {
	public int money;
	public String msg;
}
