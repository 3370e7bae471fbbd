package com.telsanex.common;

import static com.game.sdk.TestEnv.await;
import static com.game.sdk.TestEnv.awaitDialog;
import static com.game.sdk.TestEnv.awaitEngine;
import static com.game.sdk.TestEnv.awaitLua;
import static com.game.sdk.TestEnv.click;
import static com.game.sdk.TestEnv.server;
import static com.game.sdk.TestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.game.example.HostActivity;
import com.game.sdk.TestEnv;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.dialog.LoginDialog;
import com.game.sdk.ui.dialog.LogoutDialog;
import com.game.sdk.ui.dialog.PayDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The example host as the engine drives it: Lua events in through utility.EventTracking, results out
 * through the engine stand-in, the kit and the channel SDK against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
	private HostActivity host;

	@After
	public void settle() throws Exception {
		TestEnv.settle();
	}

	private void lua(int event, String params) throws Exception {
		// isFastDoubleClick drops a call within 500 ms of the last one: each event here is a new tap.
		java.lang.reflect.Field lastClick = KuaifaSDKManager.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.set(null, 0L);
		utility.EventTracking(String.valueOf(event), params);
		TestEnv.idle();
	}

	/** Logs in through the channel's dialog, registering the user first when the password is null. */
	private JSONObject login(String user, String password) throws Exception {
		lua(KuaifaSDKDefine.EVENT_LOGIN, "");
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		if (TestEnv.view(dialog, "rotate_view").getVisibility() == android.view.View.VISIBLE) {
			click(dialog, "dialog_switch_account");
		}
		if (password == null) {
			type(dialog, "registerUsernameEt", user);
			type(dialog, "usernameRegister_pwd", "pw");
			click(dialog, "dialog_register_sub");
		} else {
			type(dialog, "username_et", user);
			type(dialog, "login_pwd_et", password);
			click(dialog, "dialog_btn_login");
		}
		return awaitLua(KuaifaSDKDefine.EVENT_LOGIN);
	}

	@Test
	public void initReportsToLua() throws Exception {
		host = TestEnv.startHost();
		assertEquals(0, awaitLua(KuaifaSDKDefine.EVENT_SDKINIT).getInt("result"));
	}

	@Test
	public void initWithoutTheKitServerFails() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.game.sdk").applicationInfo.metaData
				.putString("SDKKIT_SERVER_URL", "http://127.0.0.1:9/kit/");
		host = TestEnv.startHost();
		assertEquals(-1, awaitLua(KuaifaSDKDefine.EVENT_SDKINIT).getInt("result"));
	}

	@Test
	public void loginReplyThatDoesNotDecryptFails() throws Exception {
		// A kit server that answers in clear text, which the kit cannot decrypt.
		HttpServer clear = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		clear.createContext("/", exchange -> {
			byte[] reply = "{\"code\":1,\"data\":{}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		clear.start();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.game.sdk").applicationInfo.metaData
				.putString("SDKKIT_SERVER_URL", "http://127.0.0.1:" + clear.getAddress().getPort() + "/");
		host = TestEnv.startHost();
		JSONObject login = login(TestEnv.newUser(), null);
		clear.stop(0);
		assertEquals(-1, login.getInt("result"));
	}

	@Test
	public void loginIsCheckedByTheKitServerAndASwitchIsFlagged() throws Exception {
		host = TestEnv.startHost();
		String first = TestEnv.newUser();
		JSONObject login = login(first, null);
		StubServer.Account account = server().accounts.get(first);
		assertEquals(0, login.getInt("result"));
		assertEquals(first, login.getString("userName"));
		assertEquals(account.uid, login.getString("uid"));
		assertFalse(login.getString("accessToken").isEmpty());
		assertEquals(KuaifaSDKDefine.NORMAL_LOGIN, login.getInt("loginType"));

		assertEquals(-1, login(first, "wrong").getInt("result"));
		String second = TestEnv.newUser();
		assertEquals(KuaifaSDKDefine.SWITCH_LOGIN, login(second, null).getInt("loginType"));
		assertEquals(KuaifaSDKDefine.NORMAL_LOGIN, login(second, "pw").getInt("loginType"));
	}

	@Test
	public void roleDataIsKeptAndPayUsesIt() throws Exception {
		host = TestEnv.startHost();
		server().startQibi = 100;
		String user = TestEnv.newUser();
		login(user, null);
		StubServer.Account account = server().accounts.get(user);
		lua(KuaifaSDKDefine.EVENT_ROLEINFO, "1|r9|Hero|1|s2|Server2");
		lua(KuaifaSDKDefine.EVENT_ROLEINFO, "0|r9|Hero|5|s2|Server2");
		lua(KuaifaSDKDefine.EVENT_ROLEINFO, "2|r9|Hero|6|s2|Server2");
		await("role data", () -> "6".equals(account.role.get("role_level")));
		assertEquals("r9", account.role.get("role_id"));
		assertEquals("Hero", account.role.get("role_name"));
		assertEquals("Server2", account.role.get("role_server_name"));

		lua(KuaifaSDKDefine.EVENT_PAY, "6|1|A1|3|元宝|60元宝|x");
		PayDialog dialog = awaitDialog(PayDialog.class);
		assertEquals("r9", dialog.getBundle().getString("roleid"));
		assertEquals("s2", dialog.getBundle().getString("serverid"));
		await("balance", () -> com.game.sdk.TTWAppService.ttb == 100);
		TestEnv.tapChannel(dialog, 1);
		click(dialog, "payBtn");
		assertEquals(0, awaitLua(KuaifaSDKDefine.EVENT_PAY).getInt("result"));
		await("pay report", () -> !account.payReports.isEmpty());
		assertEquals("A1", account.payReports.get(0).get("ordernumber"));
		assertEquals("6", account.payReports.get(0).get("amount"));
	}

	@Test
	public void messageParsingDropsShortOrUnknownRequests() throws Exception {
		host = TestEnv.startHost();
		String user = TestEnv.newUser();
		login(user, null);
		lua(KuaifaSDKDefine.EVENT_PAY, "6|1|A1|3|元宝|60元宝|");
		lua(KuaifaSDKDefine.EVENT_ROLEINFO, "5|r9|Hero|5|s2|Server2");
		lua(KuaifaSDKDefine.EVENT_ROLEINFO, "0|r9|Hero|5|s2");
		Thread.sleep(300);
		TestEnv.idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
		assertTrue(server().accounts.get(user).role.isEmpty());

		utility.EventTracking(String.valueOf(KuaifaSDKDefine.EVENT_LOGIN), "");
		utility.EventTracking(String.valueOf(KuaifaSDKDefine.EVENT_LOGIN), "");
		TestEnv.idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog && d.isShowing()).count());
	}

	@Test
	public void logoutEndsTheChannelSession() throws Exception {
		host = TestEnv.startHost();
		String user = TestEnv.newUser();
		login(user, null);
		lua(KuaifaSDKDefine.EVENT_LOGOUT, "");
		assertEquals(0, awaitLua(KuaifaSDKDefine.EVENT_LOGOUT).getInt("result"));
		await("channel logout", () -> server().accounts.get(user).token == null);
	}

	@Test
	public void exitAsksThenTellsLua() throws Exception {
		host = TestEnv.startHost();
		lua(KuaifaSDKDefine.EVENT_CLICKEXIT, "");
		LogoutDialog dialog = awaitDialog(LogoutDialog.class);
		click(dialog, "continueBtn");
		lua(KuaifaSDKDefine.EVENT_EXIT, "");
		assertTrue(dialog.isShowing());
		assertEquals(0, TestEnv.exitStatus(() -> click(dialog, "exitBtn")));
		assertEquals(0, awaitLua(KuaifaSDKDefine.EVENT_EXIT).getInt("result"));
	}

	@Test
	public void userCenterOpensTheUserPage() throws Exception {
		host = TestEnv.startHost();
		String user = TestEnv.newUser();
		login(user, null);
		lua(KuaifaSDKDefine.EVENT_USERCENTER, "");
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("/sdk/page/user?gameid=1&username=" + user + "&"));

		lua(KuaifaSDKDefine.EVENT_LOGOUT, "");
		await("channel logout", () -> server().accounts.get(user).token == null && !com.game.sdk.TTWAppService.isLogin);
		lua(KuaifaSDKDefine.EVENT_USERCENTER, "");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void shareBoardSendsAndReports() throws Exception {
		host = TestEnv.startHost();
		lua(11000, "来玩吧|我的游戏|http://game.example/");
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(board).clickOnItem(1);
		TestEnv.idle();
		Intent send = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我的游戏", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("来玩吧\nhttp://game.example/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, awaitLua(11000).getInt("result"));
	}

	@Test
	public void deviceCallsReachTheEngine() throws Exception {
		host = TestEnv.startHost();
		utility.openURL("http://game.example/news");
		TestEnv.idle();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/news", view.getDataString());

		utility.DeviceGetInfo();
		String machine = awaitEngine("nativeSetMachineCode ");
		assertTrue(machine, machine.matches("nativeSetMachineCode IMEI,[0-9a-f]{16},systemversion,.*"));
		utility.DeviceGetPackageName();
		assertEquals("nativeSetPackageName com.game.sdk", awaitEngine("nativeSetPackageName "));
		assertEquals("nativeSetVersionName 1.0", awaitEngine("nativeSetVersionName "));
		assertNotNull(host);
	}
}
