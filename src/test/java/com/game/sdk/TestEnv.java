package com.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.game.example.HostActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What the tests share: the stub server on the manifest's port, a fresh host activity with the SDK's
 * static state cleared, waiting on the main looper, and the engine stand-in's log.
 */
public final class TestEnv {
	public static final int PORT = 18088;
	private static StubServer server;
	private static int userCount;
	private static int engineMark;

	public static StubServer server() throws Exception {
		if (server == null) {
			server = new StubServer(0);
			server.start(PORT);
		}
		return server;
	}

	/** A user name no other test has used. */
	public static String newUser() {
		return "user" + (++userCount) + "_" + Long.toHexString(System.nanoTime());
	}

	/**
	 * Lets a test's background requests land while its state is still in place; each test class runs it
	 * after each test, as a reply that lands in the next test's start finds no application there.
	 */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			idle();
		}
	}

	/** Clears the SDK's singletons and sessions and puts the stub server back to its defaults. */
	public static void resetSdk() throws Exception {
		server().offeredVersion = 0;
		server.startQibi = 0;
		reset("com.game.sdk.TTWSDKManager", "instance", null, "acontext", null, "messageUrl", "",
				"noticeUrl", "", "hasMessage", false);
		reset("com.game.sdk.floatwindow.FloatView", "instance", null);
		reset("com.game.sdk.floatwindow.FloatRightView", "instance", null, "isShowing", false);
		reset("com.game.sdk.floatwindow.FloatLeftView", "instance", null, "isShowing", false);
		reset("com.game.sdk.TTWAppService", "userinfo", null, "isLogin", false, "ttb", 0, "ttbrate", 1);
		reset("com.game.sdk.ui.dialog.PayDialog", "isnowpay", "0", "nowpayCode", null, "paymentListener", null,
				"onPayResultListener", null);
		reset("com.game.sdk.util.DialogUtil", "dialog", null);
		reset("com.game.sdk.adapter.AotoLineAdapter", "current", null);
		reset("com.game.sdk.adapter.CardTypeAdapter", "current", null);
		reset("com.solvimex.sdkkit.framework.channel.invoke.HttpInvokeHelper", "instance", null);
		reset("com.solvimex.sdkkit.framework.util.ParamSerializer", "instance", null);
		reset("com.telsanex.common.KuaifaSDKManager", "sdkObj", null, "lastClickTime", 0L);
		engineMark = engineLog().size();
	}

	/** Starts the example host as the game does, on a cleared SDK. */
	public static HostActivity startHost() throws Exception {
		resetSdk();
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void reset(String className, Object... fieldsAndValues) throws Exception {
		Class<?> type = Class.forName(className);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Field field = type.getDeclaredField((String) fieldsAndValues[i]);
			field.setAccessible(true);
			field.set(null, fieldsAndValues[i + 1]);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background work runs on real threads. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The last shown dialog of this type, once it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
		final Dialog[] found = new Dialog[1];
		await(type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (type.isInstance(dialog) && dialog.isShowing()) {
						found[0] = dialog;
					}
				}
				return found[0] != null;
			}
		});
		return (T) found[0];
	}

	public static <T extends View> T view(Dialog dialog, String id) {
		return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", "com.game.sdk"));
	}

	public static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.game.sdk"));
	}

	/** Taps the pay channel at this place in PayDialog's list. */
	public static void tapChannel(Dialog payDialog, int index) {
		RecyclerView list = view(payDialog, "recyclerView");
		list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 2000, 200);
		list.findViewHolderForAdapterPosition(index).itemView.performClick();
	}

	public static void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	public static void click(Dialog dialog, String id) {
		view(dialog, id).performClick();
	}

	/** The JSON of the next event the bridge sends to Lua with this type. */
	public static JSONObject awaitLua(int eventType) throws Exception {
		String line = awaitEngine("nativeSetEventToLua " + eventType + " ");
		return new JSONObject(line.substring(line.indexOf('{')));
	}

	/** Runs what ends the process, with System.exit turned into a SecurityException; gives the status. */
	public static int exitStatus(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException(String.valueOf(status));
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			return Integer.parseInt(e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		fail("the process goes on");
		return 0;
	}

	/** What the engine stand-in printed since the host started. */
	public static List<String> engineLines() throws Exception {
		List<String> lines = engineLog();
		return new ArrayList<String>(lines.subList(engineMark, lines.size()));
	}

	/** Waits for the next engine line that starts with this prefix; later waits look past it. */
	public static String awaitEngine(final String prefix) throws Exception {
		final String[] found = new String[1];
		await("engine call " + prefix, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				List<String> lines = engineLines();
				for (int i = 0; i < lines.size() && found[0] == null; i++) {
					if (lines.get(i).startsWith(prefix)) {
						found[0] = lines.get(i);
						engineMark += i + 1;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static List<String> engineLog() throws Exception {
		File log = new File(System.getenv("ENGINE_LOG"));
		return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}
}
