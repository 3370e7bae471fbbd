/*
 * Connects the game to the channel SDK and to the SDKKit server. initHJRPlateform reads the server
 * address, creates the TTWSDKManager instance and sends the init request. The four public modules
 * then route the game's calls: login goes through the channel dialog and is checked by the server,
 * pay opens the channel's pay dialog, and onDatas reports data. Shared fields link them: lastUid
 * detects account switches, roleData holds the latest role fields that pay reads, and payOrderId
 * is passed back in pay results. Every result reaches the game only through the
 * HJRSDKKitPlateformCallBack.
 */
package com.solvimex.sdkkit.framework.mw.openapi;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.floatwindow.FloatMenu;
import com.game.sdk.util.Util;
import com.solvimex.sdkkit.framework.channel.invoke.HttpInvokeHelper;
import com.solvimex.sdkkit.framework.channel.invoke.RequestCallback;
import com.solvimex.sdkkit.framework.channel.plugins.PluginConstants;
import com.solvimex.sdkkit.framework.mw.entity.DataTypes;
import com.solvimex.sdkkit.framework.mw.entity.ParamsContainer;
import com.solvimex.sdkkit.framework.mw.openapi.callback.HJRSDKKitPlateformCallBack;
import com.solvimex.sdkkit.framework.util.ParamSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDKKit 核心：把游戏的调用交给渠道 SDK（TTWSDKManager），由 SDKKit 服务器初始化、
 * 验证渠道登录、保存角色和支付数据，结果经回调交给游戏。
 */
public class HJRSDKKitPlateformCore {
	/**
	 * Activity given at start-up; the request helper, pay, logout and the user page all use it.
	 */
	private final Activity activity;
	private final HJRSDKKitPlateformCallBack callback;
	/** 上次登录的账号 */
	private String lastUid;
	/** 最近上报的角色数据 */
	private final ParamsContainer roleData = new ParamsContainer();
	/** 正在支付的游戏订单号 */
	private String payOrderId;

	/**
	 * Inner-class instances bound to this core, so all four modules share its fields.
	 */
	public final BaseModule Base = new BaseModule();
	public final UserModule User = new UserModule();
	public final PayModule Pay = new PayModule();
	public final CollectionsModule Collections = new CollectionsModule();

	private HJRSDKKitPlateformCore(Activity activity, HJRSDKKitPlateformCallBack callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public static HJRSDKKitPlateformCore initHJRPlateform(Activity activity, HJRSDKKitPlateformCallBack callback) {
		final HJRSDKKitPlateformCore core = new HJRSDKKitPlateformCore(activity, callback);
		// Set before the first request is sent; without SDKKIT_SERVER_URL in the manifest this
		// becomes null.
		PluginConstants.SERVER_URL = Util.getMetaData(activity, "SDKKIT_SERVER_URL");
		// Only creates or fetches the channel SDK instance; the returned value is not kept.
		TTWSDKManager.getInstance(activity);
		core.http().sendRequest(PluginConstants.INIT_CGI, new RequestCallback() {
			@Override
			public void onResult(JSONObject result) {
				// A null reply gives status 0 and a no-response message.
				core.callback.initCallBack(status(result), message(result));
			}
		});
		return core;
	}

	/**
	 * The helper is fetched again for each request.
	 */
	private HttpInvokeHelper http() {
		return HttpInvokeHelper.getInstance(activity);
	}

	private static int status(JSONObject result) {
		// A null reply counts as status 0, which callers treat as failure.
		return result == null ? 0 : result.optInt("code");
	}

	private static String message(JSONObject result) {
		return result == null ? "服务器无响应" : result.optString("msg");
	}

	public class BaseModule {
		/**
		 * 渠道的退出对话框，玩家退出时回调
		 */
		public void exitGame(Activity activity) {
			// The back key goes to the channel SDK with a null KeyEvent; the game hears about an
			// exit only when the channel's logout listener fires.
			TTWSDKManager.getInstance(activity).onKeyDownEvent(KeyEvent.KEYCODE_BACK, null, new OnLogoutListener() {
				@Override
				public void logoutEvent() {
					callback.exitGameCallBack(1, "退出游戏");
				}
			});
		}
	}

	public class UserModule {
		/**
		 * 渠道登录后由服务器验证，回复的 data 中有 session、uid 和 token
		 */
		public void login(Activity activity) {
			// The second argument true asks the channel for quick login of the remembered user.
			TTWSDKManager.getInstance(activity).showLogin(activity, true, new OnLoginListener() {
				@Override
				public void loginSuccess(final LogincallBack login) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("username", login.username);
					params.put("token", login.token);
					http().sendRequestWithParams(PluginConstants.LOGIN_CGI, params, new RequestCallback() {
						@Override
						public void onResult(JSONObject result) {
							// The data object is read only when the status is 1; any other status,
							// or no reply at all, counts as a failed login.
							JSONObject data = status(result) == 1 ? result.optJSONObject("data") : null;
							if (data == null) {
								// A failed check still passes on the channel username but gives no
								// session, token or uid, and status 0.
								callback.loginCallBack(null, login.username, null, null, false, 0, message(result));
								return;
							}
							String uid = data.optString("uid");
							// Example: the first success has lastUid null, so isSwitchAccount is
							// false; uid "7" after "5" gives true; the same uid again gives false.
							// A failed login leaves lastUid unchanged.
							boolean isSwitchAccount = lastUid != null && !lastUid.equals(uid);
							lastUid = uid;
							callback.loginCallBack(data.optString("session"), login.username,
									data.optString("token"), uid, isSwitchAccount, 1, message(result));
						}
					});
				}

				@Override
				public void loginError(LoginErrorMsg error) {
					callback.loginCallBack(null, null, null, null, false, error.code, error.msg);
				}
			});
		}

		public void logout() {
			// The session is cleared, so later requests carry an empty session until it is set
			// again.
			TTWSDKManager.getInstance(activity).recycle();
			ParamSerializer.getInstance().setSession("");
			callback.logoutCallBack(1, "注销成功");
		}

		/**
		 * 悬浮菜单中的用户页
		 */
		public void userCenter() {
			// The user page opens only while the channel reports a logged-in user; otherwise a
			// toast asks the player to log in.
			if (!TTWAppService.isLogin) {
				Toast.makeText(activity, "请先登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			FloatMenu.openPage(activity, "user");
		}
	}

	public class PayModule {
		/**
		 * 渠道的支付对话框，角色和区服取自最近上报的角色数据
		 */
		public void pay(ParamsContainer pc) {
			// Kept in a field so that the payment listener can report it back with the result.
			payOrderId = pc.getString("appOrderId");
			// Role id and server number come from roleData, so they are null unless onDatas has
			// stored role data first; amount is read as an int and sent as text, so 600 becomes
			// "600".
			TTWSDKManager.getInstance(activity).showPay(activity, roleData.getString("role_id"),
					String.valueOf(pc.getInt("amount")), roleData.getString("serverno"), pc.getString("productName"),
					pc.getString("productdesc"), pc.getString("extInfo"), new OnPaymentListener() {
						@Override
						public void paymentSuccess(PaymentCallbackInfo info) {
							callback.payCallBack(payOrderId, 1, info.msg);
						}

						@Override
						public void paymentError(PaymentErrorMsg error) {
							callback.payCallBack(payOrderId, 0, error.msg);
						}
					});
		}
	}

	public class CollectionsModule {
		/**
		 * 保存角色数据并上报服务器；支付数据按原样上报
		 */
		public void onDatas(int type, ParamsContainer pc) {
			// A copy, so the game's container is not changed.
			Map<String, Object> params = new HashMap<String, Object>(pc);
			// Any report that is not a payment is merged into roleData and then sent together with
			// every role field stored so far, newer values replacing older ones. Example: entering
			// the game with role_id and serverno, then an upgrade that carries only level, sends
			// role_id, serverno and level.
			if (type != DataTypes.DATA_PAY) {
				roleData.putAll(pc);
				params.putAll(roleData);
			}
			// Put last, so it replaces any "type" key in the data.
			params.put("type", type);
			// No callback, so the server's reply is not used.
			http().sendRequestWithParams(PluginConstants.DATA_CGI, params, null);
		}
	}
}
