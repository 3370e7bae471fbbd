/*
 * The logged-in user, set by LoginDialog. outInfoToJson writes username under key a and token
 * under key b, the short positional keys the server protocol uses.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录的用户
 */
public class UserInfo {
	public String username;
	public String token;

	public JSONObject outInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("a", username);
			json.put("b", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
