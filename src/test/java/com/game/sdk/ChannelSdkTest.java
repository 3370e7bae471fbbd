/*
 * Robolectric tests that drive the channel SDK as a game would, through TTWSDKManager, its dialogs
 * and the floating ball, against the local StubServer. They check both the lines the game's login
 * listener hears and what the server recorded. Each test resets the SDK and starts a new activity,
 * and register is the common first step that signs up a new user. Helpers reach the ball and its
 * panels through private fields by reflection, and fetch pages over plain HTTP.
 */
package com.game.sdk;

import static com.game.sdk.TestEnv.await;
import static com.game.sdk.TestEnv.awaitDialog;
import static com.game.sdk.TestEnv.click;
import static com.game.sdk.TestEnv.server;
import static com.game.sdk.TestEnv.type;
import static com.game.sdk.TestEnv.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.floatwindow.FloatLeftView;
import com.game.sdk.floatwindow.FloatRightView;
import com.game.sdk.floatwindow.FloatView;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.dialog.AppUpdateDialog;
import com.game.sdk.ui.dialog.LoginDialog;
import com.game.sdk.ui.dialog.LogoutDialog;
import com.game.sdk.ui.dialog.NoticeDialog;
import com.game.sdk.util.Md5Util;
import com.game.sdk.view.SlideLayout;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The channel SDK's jobs as a game calls TTWSDKManager, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
	private Activity game;
	/**
	 * Lines the login listener heard, in order, as "success <user> <token>" or "error <message>";
	 * tests wait on its size.
	 */
	private final List<String> heard = new ArrayList<>();
	private final OnLoginListener loginListener = new OnLoginListener() {
		@Override
		public void loginSuccess(LogincallBack login) {
			heard.add("success " + login.username + " " + login.token);
		}

		@Override
		public void loginError(LoginErrorMsg error) {
			heard.add("error " + error.msg);
		}
	};

	@After
	public void settle() throws Exception {
		TestEnv.settle();
	}

	@Before
	public void startGame() throws Exception {
		// Shared SDK state is reset before each new game activity is created.
		TestEnv.resetSdk();
		game = Robolectric.setupActivity(Activity.class);
	}

	private TTWSDKManager sdk() throws Exception {
		TTWSDKManager sdk = TTWSDKManager.getInstance(game);
		// Runs the main-thread work that getInstance posted before the test goes on.
		TestEnv.idle();
		return sdk;
	}

	/** Registers a new user through the login dialog and waits for the game's listener to hear it. */
	private String register() throws Exception {
		sdk().showLogin(game, false, loginListener);
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		String user = TestEnv.newUser();
		click(dialog, "dialog_register");
		type(dialog, "registerUsernameEt", user);
		type(dialog, "usernameRegister_pwd", "secret1");
		click(dialog, "dialog_register_sub");
		// The login reply comes back on another thread, so the test waits for the first heard
		// line.
		await("login", () -> !heard.isEmpty());
		// The heard line itself is the failure message, so a wrong line shows up in the report.
		assertTrue(heard.get(0), heard.get(0).startsWith("success " + user));
		return user;
	}

	@Test
	public void startReadsSettingsAndAsksTheServer() throws Exception {
		sdk();
		// Starting the SDK also starts TTWAppService.
		assertEquals(TTWAppService.class.getName(),
				shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("1", TTWAppService.gameid);
		assertEquals("default", TTWAppService.agentid);
		assertNotNull(TTWAppService.dm.userua);
		// The service details come from the server after start-up, so the test waits for the first
		// of them and then checks the others.
		await("service tel", () -> "400-800-1234".equals(TTWAppService.service_tel));
		assertEquals("800012345", TTWAppService.service_qq);
		assertEquals(10, TTWAppService.ttbrate);
	}

	@Test
	public void newerVersionDownloadsPausesResumesAndInstalls() throws Exception {
		// Offering a higher version than the app's own makes the SDK show the update dialog.
		server().offeredVersion = 2;
		TTWSDKManager sdk = sdk();
		AppUpdateDialog dialog = awaitDialog(AppUpdateDialog.class);
		sdk.showLogin(game, false, loginListener);
		TestEnv.idle();
		// While the update dialog is open, showLogin opens no login dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		Button update = view(dialog, "updateBtn");
		update.performClick();
		// The first tap starts the download and the button offers to pause; the second tap pauses
		// it and the button offers to resume.
		assertEquals("暂停", update.getText().toString());
		update.performClick();
		assertEquals("继续下载", update.getText().toString());
		// Waits until no thread runs code from AppUpdateDialog or its inner classes, so the paused
		// download has really stopped before it is resumed.
		await("paused download to stop", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
				java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(AppUpdateDialog.class.getName()))));
		update.performClick();
		// The button changes to offer install once the download has finished.
		await("download", () -> "立即安装".equals(update.getText().toString()));

		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertEquals(server().apk.length, apk.length);
		// The file the install intent points to must match the server's apk byte for byte.
		assertTrue(java.util.Arrays.equals(server().apk, apk));
	}

	@Test
	public void noNewerVersionLetsLoginOpen() throws Exception {
		server().offeredVersion = 1;
		TTWSDKManager sdk = sdk();
		// Gives the version reply time to arrive; with no newer version no dialog should be open.
		Thread.sleep(300);
		TestEnv.idle();
		assertNull(ShadowDialog.getLatestDialog());
		sdk.showLogin(game, false, loginListener);
		awaitDialog(LoginDialog.class);
	}

	@Test
	public void registerLogsInShowsBallNoticeAndKeepsMessageLink() throws Exception {
		String user = register();
		assertTrue(TTWAppService.isLogin);
		assertEquals(user, TTWAppService.userinfo.username);
		assertEquals(server().accounts.get(user).token, TTWAppService.userinfo.token);
		NoticeDialog notice = awaitDialog(NoticeDialog.class);
		assertEquals("http://127.0.0.1:" + TestEnv.PORT + "/sdk/page/notice",
				shadowOf((android.webkit.WebView) view(notice, "noticeWebView")).getLastLoadedUrl());
		// The new-message flag is set from the server after login.
		await("message link", () -> TTWSDKManager.hasMessage);
		String message = openMessageItem(View.VISIBLE);
		assertTrue(message, message.startsWith("http://127.0.0.1:" + TestEnv.PORT + "/sdk/page/message?"));
		assertTrue(fetch(message).contains("新手礼包"));

		// Logged in again with the message read: no mark, and the item opens the server's list.
		sdk().showLogin(game, false, loginListener);
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		type(dialog, "login_pwd_et", "secret1");
		click(dialog, "dialog_btn_login");
		// Two heard lines means the second login succeeded.
		await("no new message", () -> heard.size() == 2 && !TTWSDKManager.hasMessage);
		String list = openMessageItem(View.GONE);
		assertTrue(list, list.startsWith("http://127.0.0.1:" + TestEnv.PORT + "/sdk/page/messages?"));
		assertTrue(fetch(list).contains("新手礼包"));
	}

	/** Opens the ball's panel, checks its new-message mark, taps the message item; gives the page's url. */
	private String openMessageItem(int mark) throws Exception {
		// Tapping the ball opens the right panel; after the item is tapped, a second tap closes
		// the panel.
		ballView().performClick();
		assertTrue(FloatRightView.isShowing);
		View panel = panelView(FloatRightView.getInstance(game));
		assertEquals(mark, panel.findViewById(game.getResources().getIdentifier("messageTishiIcon", "id", "com.game.sdk")).getVisibility());
		panel.findViewById(game.getResources().getIdentifier("float_item_message_lay", "id", "com.game.sdk")).performClick();
		ballView().performClick();
		// The page opens in FloatWebActivity, with its address in the "url" extra.
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	@Test
	public void loginErrorsAndTheLoginType() throws Exception {
		String user = register();
		heard.clear();
		sdk().showLogin(game, false, loginListener);
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		assertEquals(user, ((TextView) view(dialog, "username_et")).getText().toString());

		// An empty password only shows a toast and the listener hears nothing.
		type(dialog, "login_pwd_et", "");
		click(dialog, "dialog_btn_login");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

		type(dialog, "login_pwd_et", "wrong");
		click(dialog, "dialog_btn_login");
		await("error", () -> !heard.isEmpty());
		// A wrong password reaches the listener as an error, and the same text is shown as a
		// toast.
		assertEquals("error 密码错误", heard.get(0));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		ViewGroup types = view(dialog, "slideLayout");
		// The two login types arrive from the server, so the test waits for them.
		await("login types", () -> types.getChildCount() == 2);
		// The login type's size takes in its padding; an empty layout has nothing to switch.
		types.setPadding(10, 6, 10, 6);
		types.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		assertEquals(300, types.getMeasuredWidth());
		// With 6 px padding above and below, the height is the first child's height plus 12.
		assertEquals(types.getChildAt(0).getMeasuredHeight() + 12, types.getMeasuredHeight());
		assertEquals(1, new SlideLayout(game, null).hide());
		// Tapping the slide switches the login type, and the server records the guest login type
		// for the next login.
		click(dialog, "slideViewLayout");
		type(dialog, "login_pwd_et", "secret1");
		click(dialog, "dialog_btn_login");
		await("login", () -> heard.size() == 2);
		assertEquals("游客登录", server().accounts.get(user).loginType);
	}

	@Test
	public void quickLoginUnlessTheUserSwitchesAccount() throws Exception {
		String user = register();
		heard.clear();
		sdk().showLogin(game, true, loginListener);
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		// Quick login shows the remembered user's name.
		assertEquals(user, ((TextView) view(dialog, "logining_uname")).getText().toString());
		click(dialog, "dialog_switch_account");
		// After switching account, three seconds of main-thread time pass with no login and the
		// full login form shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(200);
		TestEnv.idle();
		assertTrue(heard.isEmpty());
		assertEquals(View.VISIBLE, view(dialog, "loginLayout").getVisibility());

		sdk().showLogin(game, true, loginListener);
		awaitDialog(LoginDialog.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Without switching, the same three seconds end in an automatic login.
		await("quick login", () -> !heard.isEmpty());
		assertTrue(heard.get(0).startsWith("success " + user));
	}

	private View ballView() throws Exception {
		// mFloatLayout is a static field, hence get(null).
		java.lang.reflect.Field layout = FloatView.class.getDeclaredField("mFloatLayout");
		layout.setAccessible(true);
		return ((View) layout.get(null)).findViewById(game.getResources().getIdentifier("iv_float", "id", "com.game.sdk"));
	}

	private static View panelView(com.game.sdk.floatwindow.FloatMenu panel) throws Exception {
		// menuView is an instance field of the panel.
		java.lang.reflect.Field menu = com.game.sdk.floatwindow.FloatMenu.class.getDeclaredField("menuView");
		menu.setAccessible(true);
		return (View) menu.get(panel);
	}

	private void touch(View ball, int action, float x) {
		// A touch with down time 0 at height 200; only x varies.
		ball.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0));
	}

	/**
	 * Presses at x 10, moves to toX and lifts there, then runs the queued main-thread work.
	 */
	private void drag(View ball, float toX) {
		touch(ball, MotionEvent.ACTION_DOWN, 10);
		touch(ball, MotionEvent.ACTION_MOVE, toX);
		touch(ball, MotionEvent.ACTION_UP, toX);
		TestEnv.idle();
	}

	@Test
	public void ballDocksTucksAndOpensTheSidePanels() throws Exception {
		String user = register();
		View ball = ballView();
		int width = game.getWindowManager().getDefaultDisplay().getWidth();
		int size = ball.getMeasuredWidth();

		drag(ball, width / 3);
		// Dropped left of the middle, the ball docks at the left edge, x 0.
		assertEquals(0, FloatView.wmParams.x);
		touch(ball, MotionEvent.ACTION_DOWN, 5);
		ball.performClick();
		assertTrue(FloatRightView.isShowing);
		ball.performClick();
		assertFalse(FloatRightView.isShowing);

		drag(ball, width * 2 / 3);
		// Dropped right of the middle, its right edge meets the screen edge: on a 480 px screen
		// with a 60 px ball, x is 420.
		assertEquals(width - size, FloatView.wmParams.x);
		ball.performClick();
		assertTrue(FloatLeftView.isShowing);
		ball.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// After six idle seconds the ball tucks half off screen: x = width - size/2, which is 450
		// in that example.
		assertEquals(width - size / 2, FloatView.wmParams.x);

		View panel = panelView(FloatLeftView.getInstance(game));
		panel.findViewById(game.getResources().getIdentifier("float_item_user_lay_left", "id", "com.game.sdk")).performClick();
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("用户", web.getStringExtra("title"));
		String url = web.getStringExtra("url");
		// The user page's address carries game id 1 and the logged-in user's name.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + TestEnv.PORT + "/sdk/page/user?gameid=1&username=" + user));

		FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, web).setup().get();
		// The activity's WebView loads that same address.
		assertEquals(url, ((ShadowWebView) shadowOf((android.webkit.WebView) TestEnv.view(page, "wv_content"))).getLastLoadedUrl());
		assertTrue(fetch(url).contains("账号：" + user));
	}

	@Test
	public void serverChecksThePageSign() throws Exception {
		String user = register();
		String url = FloatView.getInstance(game).url("http://127.0.0.1:" + TestEnv.PORT + "/sdk/page/gift");
		// Pulls the digits of logintime out of the url.
		String logintime = url.replaceAll(".*logintime=(\\d+).*", "$1");
		// The url ends with a sign that is the MD5 of the query
		// "username=<user>&appkey=<key>&logintime=<time>".
		assertTrue(url.endsWith("&sign=" + Md5Util.md5("username=" + user + "&appkey=YOUR_APP_KEY&logintime=" + logintime)));
		assertTrue(fetch(url).contains(user));
		// Changing logintime by putting a 1 in front breaks the sign, so the server refuses the
		// page with 403.
		assertEquals("403", fetch(url.replace("logintime=" + logintime, "logintime=1" + logintime)));
	}

	/** The page's text, or its status when the server refuses it. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A refused page comes back as its status as text, for example "403".
		if (conn.getResponseCode() != 200) {
			return String.valueOf(conn.getResponseCode());
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void exitDialogContinuesOrEndsTheProcess() throws Exception {
		String user = register();
		List<String> exits = new ArrayList<>();
		// The back key with this exit listener opens the exit dialog.
		sdk().onKeyDownEvent(KeyEvent.KEYCODE_BACK, null, () -> exits.add("exit"));
		LogoutDialog dialog = awaitDialog(LogoutDialog.class);
		click(dialog, "continueBtn");
		// Continue closes the dialog and does not call the exit listener.
		assertFalse(dialog.isShowing());

		sdk().onKeyDownEvent(KeyEvent.KEYCODE_BACK, null, () -> exits.add("exit"));
		// A second back key shows the same dialog instance again.
		assertTrue(dialog.isShowing());
		// Exit ends the process with status 0 and calls the listener exactly once.
		assertEquals(0, TestEnv.exitStatus(() -> click(dialog, "exitBtn")));
		assertEquals(1, exits.size());
		// The server then logs the user out, which clears the account's token.
		await("logout at the server", () -> server().accounts.get(user).token == null);
	}

	@Test
	public void recycleLogsOutAndStopsTheService() throws Exception {
		String user = register();
		StubServer.Account account = server().accounts.get(user);
		sdk().recycle();
		// recycle logs out at the server and locally, and then stops the service.
		await("logout", () -> account.token == null && !TTWAppService.isLogin);
		assertEquals(TTWAppService.class.getName(),
				shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
