/*
 * Sends requests to the server and delivers the decrypted JSON reply to a caller's callback on the
 * UI thread. Each send method serializes a parameter map into POST data for a NetTask that has
 * this object as its listener, and queues it with the dispatcher. When the task ends, handleTask
 * reports failure as null, or decrypts and parses the bytes, stores the session for login replies,
 * and posts the result. One instance, the static activity and one callback field are shared by
 * every request. So getInstance with an activity must come before any send.
 */
package com.solvimex.sdkkit.framework.channel.invoke;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.solvimex.sdkkit.framework.task.NetTask;
import com.solvimex.sdkkit.framework.task.TaskListener;
import com.solvimex.sdkkit.framework.aes.AESUtil;
import com.solvimex.sdkkit.framework.channel.plugins.PluginConstants;
import com.solvimex.sdkkit.framework.http.RequestDispatcher;
import com.solvimex.sdkkit.framework.util.DeviceConfig;
import com.solvimex.sdkkit.framework.util.DeviceInfo;
import com.solvimex.sdkkit.framework.util.HLog;
import com.solvimex.sdkkit.framework.util.ParamSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HttpInvokeHelper implements TaskListener {

	private static HttpInvokeHelper instance;
	private static Activity activity;
	/**
	 * Overwritten by each send and read later by the notifiers, so with overlapping requests every
	 * reply goes to the most recently supplied callback.
	 */
	RequestCallback callback;

	private HttpInvokeHelper() {
	}

	private HttpInvokeHelper(Activity activity) {
		try {
			HttpInvokeHelper.activity = activity;
			// Reads the device info from this activity and copies its first two entries into the
			// shared device config.
			DeviceConfig.primaryInfo = DeviceInfo.read(activity)[0];
			DeviceConfig.secondaryInfo = DeviceInfo.read(activity)[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts the whole string with the fixed key, then parses it; if parsing throws, the error
	 * is printed and null is returned.
	 */
	public static JSONObject parseJson(String jsonStr) {
		JSONObject userJson = null;
		jsonStr = AESUtil.s_Decryption(jsonStr, jsonStr.length(),
				"YOUR_AES_KEY");
		try {
			userJson = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userJson;
	}

	/**
	 * Only the first call's activity is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static HttpInvokeHelper getInstance(Activity activity) {
		if (instance == null) {
			try {
				instance = new HttpInvokeHelper(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private ApplicationInfo appInfo = null;

	@Override
	public final void handleTask(int taskType, NetTask task) {

		HLog.i("HTTPInvokeHelper", "enter handleTask");
		// Any missing, failed or canceled task reports null to the callback on the UI thread and
		// stops; with no callback it only logs.
		if (task == null || task.isFailed() || task.isCanceled()) {
			if (callback != null) {
				activity.runOnUiThread(new FailureNotifier(this));
			}
			HLog.i("HTTPInvokeHelper",
					"The handleTask : task == null || task.isFailed() || task.isCanceled()");

			return;
		}
		switch (taskType) {
		// Only type 1 is handled. A result that is not a byte array returns without notifying the
		// callback at all.
		case 1:
			if (!(task.getResult() instanceof byte[])) {
				return;
			}
			String result = new String((byte[]) task.getResult());
			String param = task.getTag().toString();

			// Null when the decrypted text is not valid JSON, in which case the callback below
			// receives null.
			JSONObject userJson = parseJson(result);

			// A login reply stores data.session. If that field is missing, or the reply did not
			// decrypt or parse, the session is set to empty.
			if (param.equals(PluginConstants.LOGIN_CGI)) {
				try {
					JSONObject login = userJson.getJSONObject("data");
					String session = login.getString("session");
					ParamSerializer.getInstance().setSession(session);
				} catch (Exception e) {
					ParamSerializer.getInstance().setSession("");
					e.printStackTrace();
				}
			}

			// Posting through the activity keeps the callback on the UI thread, whatever thread
			// handleTask ran on.
			if (callback != null) {
				activity.runOnUiThread(new SuccessNotifier(this, userJson));
			}
		// Case 1 falls through to this empty default, so both paths end here.
		default:
		}
	}

	/**
	 * 发送HTTP请求
	 */
	public final void sendRequest(String cgi, RequestCallback callback) {
		// Set before the task is queued so the callback is in place when handleTask runs.
		this.callback = callback;
		// An empty map, so the serializer is given no caller parameters.
		Map<String, Object> params = new HashMap<String, Object>();
		ParamSerializer sign = ParamSerializer.getInstance(activity);
		// 参数
		String serialize = sign.serialize(params);
		// The cgi is appended to the server URL and also passed to the task, and the reply handler
		// compares the task's tag against the login cgi.
		NetTask task = new NetTask(null, PluginConstants.SERVER_URL + cgi, null, cgi,
				this);
		// getBytes uses the platform's default charset.
		task.setPostData(serialize.getBytes());
		RequestDispatcher.getInstance().addTask(task);
	}

	/*
	 * 发送带参数的HTTP请求
	 */
	public final void sendRequestWithParams(String cgi, Map<String, Object> params,
			RequestCallback callback) {
		// Same flow as sendRequest, but the caller's map is serialized instead of an empty one.
		this.callback = callback;
		ParamSerializer sign = ParamSerializer.getInstance(activity);
		// 参数
		String serialize = sign.serialize(params);
		NetTask task = new NetTask(null, PluginConstants.SERVER_URL + cgi, null, cgi,
				this);
		task.setPostData(serialize.getBytes());
		RequestDispatcher.getInstance().addTask(task);
	}

}
