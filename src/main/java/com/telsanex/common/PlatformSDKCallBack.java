/*
 * Receives results from the platform SDK and forwards each one to Lua as JSON through
 * utility.nativeSetEventToLua, keyed by the matching KuaifaSDKDefine event code. An SDK status of
 * 1 becomes result 0. A successful payment is also reported back to the SDK's data collection,
 * using the amount and description that KuaifaSDKManager.pay stored. Order-result and push
 * callbacks do nothing.
 */
package com.telsanex.common;

import com.solvimex.sdkkit.framework.mw.entity.DataTypes;
import com.solvimex.sdkkit.framework.mw.entity.ParamsContainer;
import com.solvimex.sdkkit.framework.mw.openapi.callback.HJRSDKKitPlateformCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** SDK回调接口 */
public class PlatformSDKCallBack implements HJRSDKKitPlateformCallBack {

	/**
	 * 10003:退出SDK事件<br>
	 * <h4>参数</h4> <li>result int : 返回码</li> <li>resultMessage String : 返回的消息</li>
	 */
	@Override
	public void exitGameCallBack(int status, String message) {
		// Exit is the only callback that maps failure to 1. The others leave failure as -1.
		int result = -1;
		if (status == 1) {
			LogManager.d("kuaifa", "退出成功：");
			result = 0;
		} else {
			LogManager.d("kuaifa", "退出失败：" + message);
			result = 1;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("resultMessage", message);
			// A JSONException here is printed and Lua gets no event.
			utility.nativeSetEventToLua(String.valueOf(KuaifaSDKDefine.EVENT_EXIT), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty, so order-result notifications are not passed to Lua.
	 */
	@Override
	public void getOrderResultCallBack(String appOrderId, int status, String message) {
	}

	/**
	 * 10008:SDK初始化事件<br>
	 * <h4>参数</h4> <li>result int : 返回码</li> <li>resultMessage String : 返回的消息</li>
	 */
	@Override
	public void initCallBack(int status, String message) {
		// Any status other than 1, including 0, is sent as -1.
		int result = -1;
		if (status == 1) {
			LogManager.d("kuaifa", "初始化成功");
			result = 0;
		} else {
			LogManager.d("kuaifa", "初始化失败:" + message);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("resultMessage", message);
			utility.nativeSetEventToLua(String.valueOf(KuaifaSDKDefine.EVENT_SDKINIT), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 10001:登陆事件<br>
	 * <h4>参数</h4> <li>result int : 返回码</li> <li>resultMessage String : 返回的消息</li>
	 * <li>accessToken String : 返回的临时授权码</li>
	 */
	@Override
	public void loginCallBack(String session, String userName, String accessToken, String uid, boolean isSwitchAccount, int status, String message) {
		// isSwitchAccount true marks an account switch. Token, uid and name are forwarded even on
		// failure.
		int result = -1;
		// The session is only written to the debug log and is not included in the JSON.
		if (status == 1) {
			LogManager.d("kuaifa", "登录成功:" + session);
			result = 0;
		} else {
			LogManager.d("kuaifa", "登陆失败:" + message);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("accessToken", accessToken);
			json.put("uid", uid);
			json.put("userName", userName);
			json.put("resultMessage", message);
			// Lua tells a switch from a normal login by loginType, 2 or 1.
			if (isSwitchAccount)
				json.put("loginType", KuaifaSDKDefine.SWITCH_LOGIN);
			else
				json.put("loginType", KuaifaSDKDefine.NORMAL_LOGIN);

			utility.nativeSetEventToLua(String.valueOf(KuaifaSDKDefine.EVENT_LOGIN), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 10004:注销事件<br>
	 * <h4>参数</h4> <li>result int : 返回码</li> <li>resultMessage String : 返回的消息</li>
	 */
	@Override
	public void logoutCallBack(int status, String message) {
		int result = -1;
		if (status == 1) {
			LogManager.d("kuaifa", "退出登陆成功");
			result = 0;
		} else {
			LogManager.d("kuaifa", "退出登陆失败:" + message);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("resultMessage", message);
			utility.nativeSetEventToLua(String.valueOf(KuaifaSDKDefine.EVENT_LOGOUT), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 10002:支付事件<br>
	 * <h4>参数</h4> <li>result int : 返回码</li> <li>resultMessage String : 返回的消息</li>
	 */
	@Override
	public void payCallBack(String appOrderId, int status, String message) {
		// appOrderId is the order id the SDK passes to this callback, and it is logged under the
		// name payKitOrderId.
		LogManager.d("kuaifa", "支付回调，payKitOrderId:" + appOrderId + ",retStatus:" + status + ",retMessage:" + message);
		int result = -1;
		if (status == 1) {
			LogManager.d("kuaifa", "支付成功，payKitOrderId:" + appOrderId + ",retMessage:" + message);
			result = 0;
			// The payment statistic reuses amount and description from the latest pay() call, so
			// if two payments overlap, both reports carry the second request's values.
			ParamsContainer pc = new ParamsContainer();
			pc.putInt("amount", KuaifaSDKManager.productAmount);
			pc.putString("ordernumber", appOrderId);
			pc.putString("productdesc", KuaifaSDKManager.productDesc);
			// Uses the static sdkObj, which exists because init ran before any pay.
			KuaifaSDKManager.sdkObj.Collections.onDatas(DataTypes.DATA_PAY, pc);
		} else {
			LogManager.d("kuaifa", "支付失败:pay failed,payKitOrderId:" + appOrderId + ",retMessage:" + message);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("resultMessage", message);
			// Lua gets the event for both success and failure, with result 0 or -1.
			utility.nativeSetEventToLua(String.valueOf(KuaifaSDKDefine.EVENT_PAY), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Push messages are ignored.
	 */
	@Override
	public void pushReceiveCallBack(int status, String message) {
	}

}
