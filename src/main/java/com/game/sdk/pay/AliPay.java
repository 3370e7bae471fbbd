/*
 * Adds nothing to WeiChatPay; the constructor only passes its own two strings, so any change in
 * behaviour belongs in the parent.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

/**
 * 支付宝：与微信支付同一流程（现在支付），支付方式 zhifubao，渠道类型 12
 */
public class AliPay extends WeiChatPay {

	public AliPay(Context context,Bundle bundle){
		super(context, bundle, "zhifubao", "12");
	}
}
