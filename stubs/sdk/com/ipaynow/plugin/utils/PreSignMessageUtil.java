/*
 * Stand-in for the ipaynow payment plugin (not served by any registry): only the members this project calls.
 * generatePreSignMessage() joins the fields that are set as key=value pairs, in key order, with '&'.
 */
package com.ipaynow.plugin.utils;

public class PreSignMessageUtil {
	public String appId;
	public String mhtCharset;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderName;
	public String mhtOrderNo;
	public String mhtOrderStartTime;
	public String mhtOrderTimeOut;
	public String mhtOrderType;
	public String mhtReserved;
	public String notifyUrl;
	public String payChannelType;

	public String generatePreSignMessage() {
		String[][] fields = { { "appId", appId }, { "mhtCharset", mhtCharset },
				{ "mhtCurrencyType", mhtCurrencyType }, { "mhtOrderAmt", mhtOrderAmt },
				{ "mhtOrderDetail", mhtOrderDetail }, { "mhtOrderName", mhtOrderName },
				{ "mhtOrderNo", mhtOrderNo }, { "mhtOrderStartTime", mhtOrderStartTime },
				{ "mhtOrderTimeOut", mhtOrderTimeOut }, { "mhtOrderType", mhtOrderType },
				{ "mhtReserved", mhtReserved }, { "notifyUrl", notifyUrl }, { "payChannelType", payChannelType } };
		StringBuilder message = new StringBuilder();
		for (String[] field : fields) {
			if (field[1] != null && field[1].length() > 0) {
				message.append(message.length() > 0 ? "&" : "").append(field[0]).append('=').append(field[1]);
			}
		}
		return message.toString();
	}
}
