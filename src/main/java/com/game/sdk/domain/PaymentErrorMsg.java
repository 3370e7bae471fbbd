/*
 * Failure data for OnPaymentListener.paymentError, with the attempted amount in money.
 */
package com.game.sdk.domain;

/**
 * 支付失败信息
 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	public int money;
}
