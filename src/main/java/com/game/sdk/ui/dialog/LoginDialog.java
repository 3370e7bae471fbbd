/*
 * Login dialog with three panels, of which showLayout makes exactly one visible: the login form,
 * the register form and a quick-login panel. When quick login is requested and a username is
 * saved, the constructor shows the quick panel and schedules a login with the saved pair; the
 * switch-account button cancels it. submit checks the input, shows a progress dialog and runs
 * login or register on an AsyncTask. On code 1 it stores the session in TTWAppService, saves the
 * credentials, calls both listeners and dismisses; otherwise it reports the error and falls back
 * to the login panel.
 */
package com.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.view.SlideView;

/**
 * 登录对话框：账号登录、注册，及已保存账号的快速登录
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	/** 快速登录前可切换账号的时间 */
	private static final long QUICK_LOGIN_DELAY = 2000;

	private Context mContext;
	private OnLoginListener loginListener;
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
	/**
	 * Preferences file config, holding the last username and password that succeeded.
	 */
	private SharedPreferences sp;
	private View loginLayout, registerLayout, quickLayout;
	private EditText usernameEt, pwdEt, registerUsernameEt, registerPwdEt;
	private SlideView slideView;
	/**
	 * Created on the constructing thread, so the delayed quick login runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Null unless a quick login was scheduled.
	 */
	private Runnable quickLogin;

	public LoginDialog(Context context, boolean isShowQuikLogin, OnLoginListener loginListener, int theme) {
		super(context, theme);
		mContext = context;
		this.loginListener = loginListener;
		setContentView(MResource.getIdByName(context, "layout", "dialog_login"));
		setCanceledOnTouchOutside(false);
		loginLayout = find("loginLayout");
		registerLayout = find("usernameRegisterLayout");
		quickLayout = find("rotate_view");
		usernameEt = (EditText) find("username_et");
		pwdEt = (EditText) find("login_pwd_et");
		registerUsernameEt = (EditText) find("registerUsernameEt");
		registerPwdEt = (EditText) find("usernameRegister_pwd");
		slideView = (SlideView) find("slide");
		String[] buttons = { "dialog_btn_login", "dialog_register", "dialog_register_sub",
				"dialog_return_login", "dialog_switch_account" };
		for (String button : buttons) {
			find(button).setOnClickListener(this);
		}

		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Null when nothing was saved, which turns off quick login even if it was requested.
		final String username = sp.getString("username", null);
		final String password = sp.getString("password", null);
		usernameEt.setText(username);
		if (isShowQuikLogin && username != null) {
			((TextView) find("logining_uname")).setText(username);
			showLayout(quickLayout);
			quickLogin = new Runnable() {
				@Override
				public void run() {
					submit(false, username, password);
				}
			};
			// The delay gives the user time to press switch account before the saved login fires.
			handler.postDelayed(quickLogin, QUICK_LOGIN_DELAY);
		} else {
			showLayout(loginLayout);
		}
	}

	public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener listener) {
		onLoginFloatShowListener = listener;
	}

	/**
	 * Looks a view up by name through MResource on each call, so onClick compares against fresh
	 * lookups.
	 */
	private View find(String name) {
		return findViewById(MResource.getIdByName(mContext, "id", name));
	}

	private void showLayout(View layout) {
		loginLayout.setVisibility(layout == loginLayout ? View.VISIBLE : View.GONE);
		registerLayout.setVisibility(layout == registerLayout ? View.VISIBLE : View.GONE);
		quickLayout.setVisibility(layout == quickLayout ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the views looked up by name.
		if (v == find("dialog_btn_login")) {
			submit(false, usernameEt.getText().toString().trim(), pwdEt.getText().toString());
		} else if (v == find("dialog_register")) {
			showLayout(registerLayout);
		} else if (v == find("dialog_return_login")) {
			showLayout(loginLayout);
		} else if (v == find("dialog_register_sub")) {
			submit(true, registerUsernameEt.getText().toString().trim(), registerPwdEt.getText().toString());
		} else if (v == find("dialog_switch_account")) {
			// Cancels the pending quick login so the saved account is not used; once the delay has
			// passed, this has no effect.
			handler.removeCallbacks(quickLogin);
			showLayout(loginLayout);
		}
	}

	/**
	 * SlideView 当前显示的登录方式
	 */
	private String loginType() {
		// Returns the text of the first visible child; if only the second child is visible, its
		// itemTxt text is sent as the login type. When no child is visible, the type is the empty
		// string.
		ViewGroup types = slideView.getSlideLayout();
		for (int i = 0; i < types.getChildCount(); i++) {
			View child = types.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return ((TextView) child.findViewById(MResource.getIdByName(mContext, "id", "itemTxt")))
						.getText().toString();
			}
		}
		return "";
	}

	private void submit(final boolean register, final String username, final String password) {
		// Empty or null fields stop here with a toast and no request. The caller trimmed the
		// username, but the password is used as typed.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Read on the main thread before the task starts, because views must not be touched from
		// doInBackground.
		final String loginType = loginType();
		DialogUtil.showDialog(mContext, register ? "正在注册..." : "正在登录...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				GetDataImpl data = GetDataImpl.getInstance(mContext);
				// Runs off the main thread because GetDataImpl makes blocking HTTP calls; a null
				// result means the request failed.
				return register ? data.register(username, password) : data.login(username, password, loginType);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				// Dismissed first so the progress dialog closes on both outcomes.
				DialogUtil.dismissDialog();
				// Code 1 means success, and the reply's msg becomes the token.
				if (result != null && result.code == 1) {
					UserInfo userInfo = new UserInfo();
					userInfo.username = username;
					userInfo.token = result.msg;
					TTWAppService.userinfo = userInfo;
					TTWAppService.isLogin = true;
					// The saved pair feeds the quick login of the next dialog.
					sp.edit().putString("username", username).putString("password", password).commit();
					LogincallBack callBack = new LogincallBack();
					callBack.username = username;
					callBack.token = result.msg;
					loginListener.loginSuccess(callBack);
					if (onLoginFloatShowListener != null) {
						onLoginFloatShowListener.loginSuccessFloatEvent(true);
					}
					dismiss();
				} else {
					LoginErrorMsg error = new LoginErrorMsg();
					// A null result becomes code 0 with a network-failure message.
					error.code = result == null ? 0 : result.code;
					error.msg = result == null ? "网络连接失败" : result.msg;
					Toast.makeText(mContext, error.msg, Toast.LENGTH_SHORT).show();
					// A failed quick login switches to the login form so the user can enter other
					// details.
					if (quickLayout.getVisibility() == View.VISIBLE) {
						showLayout(loginLayout);
					}
					loginListener.loginError(error);
				}
			}
		}.execute();
	}
}
