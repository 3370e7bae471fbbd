/*
 * Keeps one process-wide manager that a game calls for login, payment, logout and cleanup.
 * Building it starts the background service, reads the app's version, starts an update check and
 * stores device data. After that, calls open the login, pay and logout dialogs. A successful
 * login, reported through the float listener, starts two notice requests whose results land in
 * static URL fields. Payment results return through onActivityResultListener, which reads state
 * PayDialog keeps in static fields and reports it to the listener that showPay saved. getInstance
 * must run first, because the dialog and toast code uses the Context captured there.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.NoticeCode;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.floatwindow.FloatView;
import com.game.sdk.ui.dialog.AppUpdateDialog;
import com.game.sdk.ui.dialog.LoginDialog;
import com.game.sdk.ui.dialog.LogoutDialog;
import com.game.sdk.ui.dialog.NoticeDialog;
import com.game.sdk.ui.dialog.PayDialog;
import com.game.sdk.util.CrashHandler;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理类 <br>
 * 包括登录,支付,退出,回收资源等<br>
 * 
 * 客户必须使用的控制类:提供调用游戏
 */
public class TTWSDKManager {
	private static TTWSDKManager instance;
	/**
	 * Context captured by the first getInstance call; later calls with another Context do not
	 * replace it, so dialogs, toasts and requests keep using this one.
	 */
	private static Context acontext;
	private PayDialog payDialog = null;
	private LogoutDialog logoutDialog = null;
	private AppUpdateDialog appUpdateDialog = null;
	private String appPackageName;
	private String appVersionName;
	private int appVersionCode;
	/**
	 * The three URLs and hasMessage are filled by NoticeAsyTask; hasMessage becomes true only when
	 * a type "4" result carries a non-empty url.
	 */
	public static String messageUrl = "";
	public static String listUrl = "";
	public static String noticeUrl = "";
	public static boolean hasMessage = false;
	/**
	 * Set by the update check; while true, showLogin returns without doing anything, so a pending
	 * update blocks login.
	 */
	private boolean isHaveAppupdate = false;

	/**
	 * @see OnLoginFloatShowListener 登录后可以显示浮点回调
	 */
	private OnLoginFloatShowListener onLoginFloatShowListener = new OnLoginFloatShowListener() {
		@Override
		public void loginSuccessFloatEvent(boolean isLoginSucess) {
			if (isLoginSucess) {
				TTWSDKManager.this.showFloatView();
				if (TTWAppService.userinfo != null) {
					Logger.msg("浮点启动 loginSuccessFloatEvent");
					FloatView.getInstance(acontext);
					getMessage();
					getNotice();
					Logger.msg("sdk isLoginSucess=" + isLoginSucess);
				}
			}
		}
	};
	/**
	 * @see OnPayResultListener 完全支付后作何回应,也可做后期处理
	 */
	private OnPayResultListener onPayResultListener = new OnPayResultListener() {
		@Override
		public void payResult() {
			if (payDialog != null) {
				payDialog.dismiss();
			}
		}
	};

	/**
	 * 支付完成回调接口
	 */
	public interface OnPayResultListener {
		void payResult();
	}

	/**
	 * 登录后是否可以显示浮点接口
	 */
	public interface OnLoginFloatShowListener {
		void loginSuccessFloatEvent(boolean isLoginSucess);
	}

	/**
	 * 设置支付对话框
	 * 
	 * @param payDialog
	 */
	public void setPayDialog(PayDialog payDialog) {
		this.payDialog = payDialog;
	}

	/**
	 * Queries the update endpoint off the main thread, then on the main thread shows the update
	 * dialog when the server reports a newer version.
	 */
	public class AppUpdateAsyTask extends AsyncTask<Void, Void, AppDownLoad> {
		@Override
		protected AppDownLoad doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			AppDownLoad appDownLoad = null;
			try {
				// The request body is a JSON string with the game id under "a" and the agent id
				// under "b".
				json.put("a", TTWAppService.gameid);
				json.put("b", TTWAppService.agentid);
				appDownLoad = GetDataImpl.getInstance(acontext)
						.appUpdateVersion(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return appDownLoad;
		}
		@Override
		protected void onPostExecute(AppDownLoad result) {
			if (result != null) {
				if (result.code == 1) {
					// versionId is compared numerically with this app's versionCode; for example
					// installed 5 and server 7 with isLast "1" shows the dialog, while server 5 or
					// isLast "0" clears the flag.
					int versionid = Integer.valueOf(result.versionId);
					String islast = result.isLast.trim();
					if (appVersionCode < versionid && islast.equals("1")) {
						isHaveAppupdate = true;
						int style_id = acontext.getResources().getIdentifier(
								"app_dialog_theme_transparent", "style",
								acontext.getPackageName());
						// The dialog is built only once per manager, so a second positive check
						// does not stack dialogs.
						if (appUpdateDialog == null) {
							appUpdateDialog = new AppUpdateDialog(acontext,
									style_id);
							appUpdateDialog.setAppUpdateData(result.urlStr,
									result.size);
							appUpdateDialog.show();
						}
					} else {
						isHaveAppupdate = false;
					}
				} else {
					isHaveAppupdate = false;
				}
			}else{
				isHaveAppupdate = false;
			}
		}

	}

	/**
	 * Runs inside syncInit after acontext is set, which init depends on.
	 */
	private TTWSDKManager(Context context) {
		TTWAppService.startService(context);
		init();
	}

	private void init() {
		Intent starService = new Intent(acontext, TTWAppService.class);
		acontext.startService(starService);
		Util.getGameAndAppId(acontext);
		appPackageName = acontext.getPackageName();
		try {
			// The update check starts only if the package lookup succeeds; on
			// NameNotFoundException the version fields keep their defaults and no check runs.
			appVersionName = acontext.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
			appVersionCode = acontext.getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
			new AppUpdateAsyTask().execute();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(acontext, "");

		TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceMsg dm = new DeviceMsg();
		dm.imeil = Util.getDeviceId(acontext);
		// 拼接Phone与系统版本
		dm.deviceinfo = tm.getLine1Number()+"||" + "android"+ Build.VERSION.RELEASE;
		dm.userua = Util.getUserUa(acontext);
		// Device data is stored on the service for later requests.
		TTWAppService.dm = dm;
		// getTelAndQQ runs on the shared thread pool so init returns without waiting for the
		// network.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl getDataImpl_new = GetDataImpl
						.getInstance(acontext);
				getDataImpl_new.getTelAndQQ();
			}
		});
	}

	/**
	 * Synchronized and re-checking instance, so threads racing in getInstance build only one
	 * manager; acontext is assigned before the constructor because init reads it.
	 */
	private synchronized static void syncInit(Context context) {
		if (instance == null) {
			acontext = context;
			instance = new TTWSDKManager(context);
		}
	}

	public static TTWSDKManager getInstance(Context context) {
		// The unsynchronized first check skips locking once the singleton exists; the Context
		// argument matters only on the first call.
		if (instance == null) {
			syncInit(context);
			Logger.msg("sdk TTWSDKManager = getInstance()");
		}
		return instance;
	}

	/**
	 * 显示登录对话框
	 * 
	 * @see OnLoginFloatShowListener 显示可自定义是否显示浮点
	 * @see OnLoginListener 传入登录成功后执行方法回调
	 */
	public void showLogin(Context context, boolean isShowQuikLogin,
			final OnLoginListener loginlist) {
		// With no network only a toast appears. The dialog gets the float listener so a successful
		// login triggers the notice fetches; exceptions while building or showing it are printed
		// and swallowed.
		if (!isHaveAppupdate) {
			if (!NetworkImpl.isNetWorkConneted(context)) {
				Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					int style_id = acontext.getResources().getIdentifier(
							"app_dialog_theme_transparent", "style",
							acontext.getPackageName());
					LoginDialog dialog = new LoginDialog(context,
							isShowQuikLogin, loginlist, style_id);
					dialog.setOnLoginFloatShowListener(onLoginFloatShowListener);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示支付对话框
	 * 
	 * @see OnPaymentListener 传入支付成功后执行方法回调
	 */
	public void showPay(Context context, String roleid, String money,
			String serverid, String productname, String productdesc,
			String fcallbackurl, String attach,
			final OnPaymentListener paymentListener) {
		// Requires network and a logged-in session.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!TTWAppService.isLogin) {
				Toast.makeText(acontext, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				if (!NetworkImpl.isNetWorkConneted(context)) {
					Toast.makeText(acontext, "网络连接错误，请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					// money must be a non-empty string of ASCII digits: "600" becomes 600, while
					// "6.00", "-1" or "" show the digit toast; a digit string beyond int range,
					// such as "3000000000", makes parseInt throw NumberFormatException, which is
					// not caught here.
					if (money != null && !"".equals(money)
							&& money.matches("[0-9]+")) {
						int moneys = Integer.parseInt(money);
						// The dialog and its static listeners are set up only on first use, so
						// later calls keep the first paymentListener; each call replaces the
						// Bundle before show.
						if (payDialog == null) {
							int style_id = acontext.getResources()
									.getIdentifier(
											"app_pay_dialog_theme_transparent",
											"style", acontext.getPackageName());
							payDialog = new PayDialog(context, style_id);
							payDialog.setCancelable(false);
							PayDialog.paymentListener = paymentListener;
							PayDialog.onPayResultListener = onPayResultListener;
						}
						Bundle bundle = new Bundle();
						bundle.putString("roleid", roleid);
						bundle.putInt("money", moneys);
						bundle.putString("serverid", serverid);
						bundle.putString("productname", productname);
						bundle.putString("productdesc", productdesc);
						bundle.putString("fcallbackurl", "");
						bundle.putString("attach", attach);
						payDialog.setBundle(bundle);
						payDialog.show();
					} else {
						Toast.makeText(acontext, "请输入金额,金额为数字",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 显示支付对话框
	 * 
	 * @see OnPaymentListener 传入支付成功后执行方法回调
	 */
	public void showPay(Context context, String roleid, String money,
			String serverid, String productname, String productdesc,
			String attach, final OnPaymentListener paymentListener) {

		// Same checks and Bundle as the overload above; this one has no fcallbackurl parameter and
		// also logs the amount.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {

			if (!TTWAppService.isLogin) {
				Toast.makeText(acontext, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {

				if (!NetworkImpl.isNetWorkConneted(context)) {
					Toast.makeText(acontext, "网络连接错误，请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					if (money != null && !"".equals(money)
							&& money.matches("[0-9]+")) {
						int moneys = Integer.parseInt(money);
						Logger.msg("moneys=" + money);
						if (payDialog == null) {
							int style_id = acontext.getResources()
									.getIdentifier(
											"app_pay_dialog_theme_transparent",
											"style", acontext.getPackageName());
							payDialog = new PayDialog(context, style_id);
							payDialog.setCancelable(false);
							PayDialog.paymentListener = paymentListener;
							PayDialog.onPayResultListener = onPayResultListener;
						}
						Bundle bundle = new Bundle();
						bundle.putString("roleid", roleid);
						bundle.putInt("money", moneys);
						bundle.putString("serverid", serverid);
						bundle.putString("productname", productname);
						bundle.putString("productdesc", productdesc);
						bundle.putString("fcallbackurl", "");
						bundle.putString("attach", attach);
						payDialog.setBundle(bundle);
						payDialog.show();
					} else {
						Toast.makeText(acontext, "请输入金额,金额为数字",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 登录成功显示浮点按钮
	 */
	private void showFloatView() {
		// Only logs; the float view itself is created in loginSuccessFloatEvent.
		Logger.msg("浮点启动 showFloatView");
	}

	/**
	 * 回收资源,登出并停止服务
	 */
	public void recycle() {
		Logger.msg("回收资源");
		// With a user present, the logout request runs in the background and the login flag clears
		// afterward on the main thread.
		if (TTWAppService.userinfo != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					JSONObject json = TTWAppService.userinfo.outInfoToJson();
					GetDataImpl.getInstance(acontext).loginOut(json.toString());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					TTWAppService.isLogin = false;
					Intent starService = new Intent(acontext, TTWAppService.class);
					acontext.stopService(starService);
				}
			}.execute();
		}
		// The service is also stopped right away, so it stops even when userinfo is null.
		Intent starService = new Intent(acontext, TTWAppService.class);
		acontext.stopService(starService);
	}

	/**
	 * 支付回调 需要写入应用
	 */
	public void onActivityResultListener(int requestCode, int resultCode,
			Intent data) {
		// A null Intent returns early, before any state is read.
		if (data == null) {
			return;
		}

		// PayDialog.isnowpay works as a state: "1" means a result is awaited, so respCode is
		// copied into nowpayCode and the state moves to "2".
		if (PayDialog.isnowpay.equals("1")) {
			String respCode = data.getExtras().getString("respCode");
			PayDialog.nowpayCode = respCode;
			PayDialog.isnowpay = "2";
		}

		// Not an else, so a code copied just above is reported in the same call, after which the
		// state resets to "0".
		if (PayDialog.isnowpay.equals("2")) {
			String code = PayDialog.nowpayCode;

			// "00" reports success, "02" a cancel with error code 2, "01" an unknown outcome with
			// code 3; any other code reports nothing but still runs payResult, which dismisses the
			// pay dialog.
			if (code.equals("00")) {
				PaymentCallbackInfo pci = new PaymentCallbackInfo();
				// The amount comes from the Intent that started the captured Activity, defaulting
				// to 0, so acontext must be an Activity or the cast throws.
				pci.money = ((Activity) acontext).getIntent().getIntExtra(
						"money", 0);
				pci.msg = "支付成功";
				PayDialog.paymentListener.paymentSuccess(pci);
			}

			if (code.equals("02")) {
				PaymentErrorMsg msg_e = new PaymentErrorMsg();
				msg_e.code = 2;
				msg_e.msg = "支付取消";
				msg_e.money = ((Activity) acontext).getIntent().getIntExtra(
						"money", 0);
				PayDialog.paymentListener.paymentError(msg_e);
			}

			if (code.equals("01")) {
				PaymentErrorMsg msg_e = new PaymentErrorMsg();
				msg_e.code = 3;
				msg_e.msg = "无法判别充值是否成功！具体请查看后台数据";
				msg_e.money = ((Activity) acontext).getIntent().getIntExtra(
						"money", 0);
				PayDialog.paymentListener.paymentError(msg_e);
			}

			PayDialog.onPayResultListener.payResult();
			PayDialog.isnowpay = "0";
		}

	}

	/**
	 * 登出的回调监听
	 * 
	 * @see OnLogoutListener 按返回键时显示登出对话框
	 */
	public void onKeyDownEvent(int keyCode, KeyEvent event,
			OnLogoutListener onlogoutlistener) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//重点 如果客户写了OnKeyDown()方法,必须声明此事件才能区别与其他点击
			// Other keys are ignored.
			int style_id = acontext.getResources().getIdentifier(
					"app_dialog_theme_transparent", "style",
					acontext.getPackageName());
			// The logout dialog is created once with the first listener and shown again on later
			// back presses.
			if (logoutDialog == null) {
				logoutDialog = new LogoutDialog(acontext, style_id,
						onlogoutlistener);
			}
			logoutDialog.show();
		}
	}

	/**
	 * Requests type "4" notices; NoticeAsyTask stores the returned URLs.
	 */
	public void getMessage() {
		new NoticeAsyTask("4").execute();
	}

	/**
	 * Requests type "1" notices, which NoticeAsyTask shows in a dialog.
	 */
	public void getNotice() {
		new NoticeAsyTask("1").execute();
	}

	/**
	 * Fetches a notice for the current game and user with the given flag; a JSON error or a null,
	 * including missing userinfo, yields null and leaves the fields unchanged.
	 */
	public class NoticeAsyTask extends AsyncTask<Void, Void, NoticeCode> {
		private String flag;

		public NoticeAsyTask(String f) {
			this.flag = f;
		}

		@Override
		protected NoticeCode doInBackground(Void... params) {
			NoticeCode nc = new NoticeCode();
			String temp;
			try {
				temp = GetDataImpl.getInstance(acontext).getNotice(
						TTWAppService.gameid, TTWAppService.userinfo.username,
						flag);
				Log.v("msg result str", temp);
				JSONObject resultEvent = new JSONObject(temp);
				nc.parseJsonToStr(resultEvent);
				return nc;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(NoticeCode result) {
			if (result != null) {
				if (result.code == 1) {
					// Branches on the type the server returns, not the flag sent: "4" stores the
					// message and list URLs, "1" shows the notice in a dialog, any other type
					// stores url and clears hasMessage.
					if (result.type.equals("4")) {
						messageUrl = result.url;
						listUrl = result.listurl;
						if (messageUrl.length() > 0)
							hasMessage = true;
					} else if (result.type.equals("1")) {
						noticeUrl = result.url;
						int style_id = acontext.getResources().getIdentifier(
								"app_pay_dialog_theme_transparent", "style",
								acontext.getPackageName());
						NoticeDialog noticeDialog = new NoticeDialog(acontext,
								style_id, noticeUrl);
						noticeDialog.show();
					} else {
						messageUrl = result.url;
						hasMessage = false;
					}
				}
			}
		}

	}
}
