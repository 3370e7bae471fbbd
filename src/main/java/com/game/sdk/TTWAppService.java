/*
 * Holds the SDK's process-wide state in static fields and, as a started service, shows the float
 * window after login. LoginDialog writes userinfo and isLogin on success. GetDataImpl reads
 * gameid, appid, agentid and dm when it builds requests, and writes service_tel, service_qq and
 * ttbrate from the server's reply. startService sends a plain start; only a start intent carrying
 * the login_success extra calls FloatView.ShowFloat.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.PayChannel;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SDK服务：保存登录会话等全局状态
 */
public class TTWAppService extends Service {
	public static UserInfo userinfo;
	public static boolean isLogin = false;
	/**
	 * Sent as a request parameter by GetDataImpl for login, register, login types and contact
	 * details.
	 */
	public static String gameid;
	public static String appid;
	public static String agentid;
	/**
	 * GetDataImpl's login and register read its imeil, so it must be set before either runs.
	 */
	public static DeviceMsg dm;
	/** 奇币余额 */
	public static int ttb;
	/** 每元可兑换的奇币数 */
	public static int ttbrate = 1;
	public static String service_qq = "";
	public static String service_tel = "";
	/** 支付渠道，channelId 与 PayDialog 的分支一致 */
	public static ArrayList<PayChannel> channels = new ArrayList<PayChannel>(Arrays.asList(
			new PayChannel(1, "支付宝", "zhifubao_icon"),
			new PayChannel(2, "奇币", "qi_coin_icon"),
			new PayChannel(3, "微信", "weichat_icon"),
			new PayChannel(4, "银联", "bank_card_icon"),
			new PayChannel(5, "点卡", "dian_card_icon"),
			new PayChannel(6, "充值卡", "recharge_card_icon")));

	public static void startService(Context context) {
		context.startService(new Intent(context, TTWAppService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any start without the login_success extra does nothing.
		if (intent != null && intent.hasExtra("login_success")) {
			FloatView.ShowFloat();
		}
		// Not sticky: if the process is killed, the system does not recreate the service on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}
}
