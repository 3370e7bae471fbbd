/*
 * Callback passed with each SDKKit server request to get its reply as a JSONObject.
 */
package com.solvimex.sdkkit.framework.channel.invoke;

import org.json.JSONObject;

/**
 * 收到服务器解密后的回复；请求失败或无法解析时为 null
 */
public interface RequestCallback {
	void onResult(JSONObject result);
}
