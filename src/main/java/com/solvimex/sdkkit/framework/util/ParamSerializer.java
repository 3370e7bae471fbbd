/*
 * Turns request parameters into a JSON string and adds the device info from DeviceConfig and the
 * current session. One shared instance keeps the session; logout sets it back to empty.
 */
package com.solvimex.sdkkit.framework.util;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求体：参数加上设备信息和登录后的 session，序列化为 JSON
 */
public final class ParamSerializer {
	private static ParamSerializer instance;
	private String session = "";

	public static synchronized ParamSerializer getInstance() {
		if (instance == null) {
			instance = new ParamSerializer();
		}
		return instance;
	}

	/**
	 * Gives the same shared instance as getInstance().
	 */
	public static ParamSerializer getInstance(Activity activity) {
		return getInstance();
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String serialize(Map<String, Object> params) {
		JSONObject json = new JSONObject(params);
		try {
			// These keys are added after the parameters, so they replace any parameter with the
			// same name; a "session" parameter, for example, is overwritten.
			json.put("device", DeviceConfig.primaryInfo);
			json.put("system", DeviceConfig.secondaryInfo);
			json.put("session", session);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
