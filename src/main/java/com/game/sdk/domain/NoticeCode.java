/*
 * Parses a notice reply: code comes from key a. When a data object b exists, type, url and listurl
 * come from it; otherwise the empty-string defaults stay.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告或消息：type 1 为公告，4 为消息
 */
public class NoticeCode {
	public int code;
	public String type = "";
	public String url = "";
	public String listurl = "";

	public void parseJsonToStr(JSONObject json) throws JSONException {
		code = json.getInt("a");
		JSONObject data = json.optJSONObject("b");
		if (data != null) {
			// type is required here, so a data object without it throws JSONException.
			type = data.getString("type");
			url = data.optString("url");
			listurl = data.optString("listurl");
		}
	}
}
