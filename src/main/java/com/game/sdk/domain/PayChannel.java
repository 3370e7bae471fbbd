package com.game.sdk.domain;

/**
 * 支付渠道：channelId 1 支付宝，2 奇币，3 微信，4 银联，5 点卡，6 充值卡
 */
public class PayChannel {
	public int channelId;
	public String channelDes;
	public String icon;

	public PayChannel(int channelId, String channelDes, String icon) {
		this.channelId = channelId;
		this.channelDes = channelDes;
		this.icon = icon;
	}
}
