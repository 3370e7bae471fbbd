/*
 * Wraps the platform SDK object for the game. init stores the activity and creates sdkObj with one
 * shared PlatformSDKCallBack; it must run before any SDK action, because each of those
 * dereferences sdkObj. onHandleMessage routes event codes from KuaifaSDKDefine to login, pay,
 * exit, logout, role reporting and user center. pay and roleinfo parse pipe-separated strings into
 * ParamsContainer fields, and pay also leaves the amount and description in public statics for the
 * pay callback.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.solvimex.sdkkit.framework.mw.entity.DataTypes;
import com.solvimex.sdkkit.framework.mw.entity.ParamsContainer;
import com.solvimex.sdkkit.framework.mw.openapi.HJRSDKKitPlateformCore;

/**
 * 快发SDK管理器
 * 
 */
public class KuaifaSDKManager {
	// =====================================变量定义=====================================
	private static Activity mActivity = null;
	private static Context mContext = null;
	/**
	 * One callback instance, passed to the SDK in init; its methods report results back to Lua.
	 */
	private static PlatformSDKCallBack callback = new PlatformSDKCallBack();
	/**
	 * Time in milliseconds of the last accepted login or pay. Both actions share it, so they
	 * throttle each other.
	 */
	private static long lastClickTime;

	// =====================================Public变量定义=====================================
	// sdk对象
	public static HJRSDKKitPlateformCore sdkObj = null;
	/**
	 * Set by pay() before the SDK call and read by PlatformSDKCallBack.payCallBack to report
	 * DATA_PAY, so the report always uses the most recent pay request.
	 */
	public static int productAmount = 0;
	public static String productDesc = "";

	// =====================================Public函数定义=====================================

	/**
	 * 点击退出
	 */
	public static void clickExit() {
		LogManager.d("kuaifa", "clickExit-----");
		// Does the same as exit(); both only pass the stored activity to the SDK's exitGame.
		sdkObj.Base.exitGame(mActivity);
	}

	/**
	 * 退出游戏
	 */
	public static void exit() {
		LogManager.d("kuaifa", "exit-----");
		sdkObj.Base.exitGame(mActivity);
	}

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 * @param context
	 */
	public static void init(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;

		// Before this runs, sdkObj is null, so any other method here would throw
		// NullPointerException.
		sdkObj = HJRSDKKitPlateformCore.initHJRPlateform(activity, callback);
	}

	/**
	 * 判断频繁操作
	 * 
	 * @return true：频繁操作
	 */
	public static boolean isFastDoubleClick() {
		boolean result = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A call 300 ms after the last accepted one counts as fast and returns true. A call 600 ms
		// later, or one whose clock difference is zero or negative, is accepted.
		if (0 < timeD && timeD < 500) {
			result = true;
		} else {
			// Only accepted calls move the timestamp, so repeated fast calls do not keep pushing
			// the window forward.
			lastClickTime = time;
			result = false;
		}
		return result;
	}

	/**
	 * 登陆
	 */
	public static void login() {
		LogManager.d("kuaifa", "login-----");
		if (isFastDoubleClick())
			return;
		sdkObj.User.login(mActivity);
	}

	/**
	 * 注销登录
	 */
	public static void logout() {
		LogManager.d("kuaifa", "logout-----");
		sdkObj.User.logout();
	}

	/**
	 * 处理SDK消息
	 * 
	 * @param msg
	 */
	public static void onHandleMessage(Message msg) {
		// msg.obj is only read for pay and role info, and it must be non-null there or toString()
		// throws.
		switch (msg.what) {
		case KuaifaSDKDefine.EVENT_LOGIN:
			login();
			break;
		case KuaifaSDKDefine.EVENT_PAY:
			pay(msg.obj.toString());
			break;
		case KuaifaSDKDefine.EVENT_EXIT:
			exit();
			break;
		case KuaifaSDKDefine.EVENT_LOGOUT:
			logout();
			break;
		case KuaifaSDKDefine.EVENT_CLICKEXIT:
			clickExit();
			break;
		case KuaifaSDKDefine.EVENT_ROLEINFO:
			roleinfo(msg.obj.toString());
			break;
		case KuaifaSDKDefine.EVENT_USERCENTER:
			usercenter();
			break;
		default:
			break;
		}
	}

	/**
	 * 支付
	 * 
	 * @param info
	 *            参数
	 */
	public static void pay(String info) {
		LogManager.d("kuaifa", "pay-----" + info);
		// Expects amount|count|appOrderId|productId|name|desc|extInfo, for example
		// "600|1|A1|3|Gems|60 gems|x". Extra fields are ignored, and fewer than 7 make the call do
		// nothing.
		String[] array = info.split("\\|");
		if (array.length >= 7) {
			ParamsContainer pc = new ParamsContainer();
			// A non-numeric amount, count or product id throws NumberFormatException here, before
			// anything reaches the SDK.
			productAmount = Integer.parseInt(array[0]);
			pc.putInt("amount", productAmount);
			pc.putInt("product_num", Integer.parseInt(array[1]));
			pc.putString("appOrderId", array[2]);
			pc.putInt("productid", Integer.parseInt(array[3]));
			pc.putString("productName", array[4]);
			productDesc = array[5];
			pc.putString("productdesc", productDesc);
			pc.putString("extInfo", array[6]);
			// The throttle is checked after the statics are updated, so a rejected fast call still
			// overwrites productAmount and productDesc.
			if (isFastDoubleClick())
				return;
			sdkObj.Pay.pay(pc);
		}
	}

	/**
	 * 上报扩展数据
	 * 
	 * @param info
	 */
	public static void roleinfo(String info) {
		LogManager.d("kuaifa", "roleinfo-----" + info);
		String[] array = info.split("\\|");
		// Format is type|roleId|roleName|level|serverNo|serverName; all six fields are required
		// even for types that use fewer.
		if (array.length >= 6) {
			int type = Integer.parseInt(array[0]);
			// Type 0 reports entering the game, 1 role creation and 2 a level-up. Any other type
			// sends nothing.
			if (type == 0) {
				ParamsContainer pc = new ParamsContainer();
				pc.putString("role_id", array[1]);
				pc.putString("role_name", array[2]);
				pc.putInt("role_level", Integer.parseInt(array[3]));
				pc.putString("serverno", array[4]);// 区服ID
				pc.putString("role_server_name", array[5]);
				sdkObj.Collections.onDatas(DataTypes.DATA_ENTER_GAME, pc);
			} else if (type == 1) {
				ParamsContainer pc = new ParamsContainer();
				pc.putString("role_id", array[1]);
				pc.putString("role_name", array[2]);
				pc.putString("serverno", array[4]);// 区服ID
				pc.putString("role_server_name", array[5]);
				sdkObj.Collections.onDatas(DataTypes.DATA_CREATE_ROLE, pc);
			} else if (type == 2) {
				ParamsContainer pc = new ParamsContainer();
				// Unlike type 0, the level goes in as a string, and only the level is sent.
				pc.putString("role_level", array[3]);
				sdkObj.Collections.onDatas(DataTypes.DATA_ROLE_UPGRADE, pc);
			}
		}
	}

	/**
	 * 用户中心
	 */
	public static void usercenter() {
		LogManager.d("kuaifa", "usercenter-----");
		sdkObj.User.userCenter();
	}
}
