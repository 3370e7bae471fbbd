/*
 * Integer codes shared by the SDK bridge: each EVENT value is both the Message.what that
 * KuaifaSDKManager dispatches on and, as text, the event type that PlatformSDKCallBack sends to
 * Lua.
 */
package com.telsanex.common;

/**
 * 快发SDK事件定义
 * 
 */
public class KuaifaSDKDefine {

	// =====================================事件=====================================
	/** 登陆 */
	public static final int EVENT_LOGIN = 10001;
	/** 计费 */
	public static final int EVENT_PAY = 10002;
	/** 退出 */
	public static final int EVENT_EXIT = 10003;
	/** 注销 */
	public static final int EVENT_LOGOUT = 10004;
	/** 点击退出 */
	public static final int EVENT_CLICKEXIT = 10005;
	/** 上报角色信息 */
	public static final int EVENT_ROLEINFO = 10006;
	/** 用户中心 */
	public static final int EVENT_USERCENTER = 10007;
	/** SDK初始化 */
	public static final int EVENT_SDKINIT = 10008;

	/**
	 * loginType values put into the login callback JSON: 2 when the SDK reports an account switch,
	 * otherwise 1.
	 */
	public static final int SWITCH_LOGIN = 2;
	public static final int NORMAL_LOGIN = 1;

	public static final int RESULT_INAPPBILLING = -2;
}
