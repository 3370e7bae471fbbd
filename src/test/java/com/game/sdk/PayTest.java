/*
 * Drives the SDK's payment flow end to end under Robolectric against the stub server. Each test
 * starts a fresh host activity and registers a new user through the login dialog with a chosen
 * starting Qibi balance. It then calls showPay and works the PayDialog, and the PayCardDialog it
 * can open, by resource id. Results are read from the heard list filled by payListener, the latest
 * toast or dialog, the config shared preferences, and the stub server's accounts and orders.
 * Requests run on real threads, so steps that wait on a reply poll with await. settle runs after
 * each test so late replies land before the next test resets the SDK.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayCardDialog;
import com.game.sdk.ui.dialog.LoginDialog;
import com.game.sdk.ui.dialog.PayDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** showPay with its six channels and the card pay, logged in, as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Activity game;
	private TTWSDKManager sdk;
	private String user;
	/**
	 * Each payment callback appends one line, "success money msg" or "error code msg", so a test
	 * compares heard.get(0) with a single string and clears the list before expecting another
	 * callback.
	 */
	private final List<String> heard = new ArrayList<>();
	private final OnPaymentListener payListener = new OnPaymentListener() {
		@Override
		public void paymentSuccess(PaymentCallbackInfo info) {
			heard.add("success " + info.money + " " + info.msg);
		}

		@Override
		public void paymentError(PaymentErrorMsg error) {
			heard.add("error " + error.code + " " + error.msg);
		}
	};

	@After
	public void settle() throws Exception {
		TestEnv.settle();
	}

	@Before
	public void startGame() throws Exception {
		// startHost resets the SDK's statics and the stub server's defaults (startQibi back to 0)
		// before building the activity, so login has to set the balance after this.
		game = TestEnv.startHost();
		sdk = TTWSDKManager.getInstance(game);
	}

	/** Registers a new user, who starts with this much Qibi. */
	private StubServer.Account login(int qibi) throws Exception {
		// Set before registering, because the stub server gives the new account this balance when
		// it is created.
		server().startQibi = qibi;
		// Single-element array so the anonymous listener can set a flag that the await lambda
		// reads.
		final boolean[] in = new boolean[1];
		sdk.showLogin(game, false, new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack login) {
				in[0] = true;
			}

			@Override
			public void loginError(LoginErrorMsg error) {
			}
		});
		LoginDialog dialog = awaitDialog(LoginDialog.class);
		// A fresh unique name keeps the registration from colliding with accounts left on the
		// shared server by earlier tests.
		user = TestEnv.newUser();
		type(dialog, "registerUsernameEt", user);
		type(dialog, "usernameRegister_pwd", "pw");
		click(dialog, "dialog_register_sub");
		await("login", () -> in[0]);
		// Returns the server's own Account object, so tests can change its qibi directly and make
		// the server's balance differ from what the dialog loaded.
		return server().accounts.get(user);
	}

	private PayDialog pay(String money) throws Exception {
		// Only the money argument varies between tests; it is passed as a string that showPay
		// checks for digits.
		sdk.showPay(game, "role7", money, "s3", "元宝", "60元宝", "ext1", payListener);
		PayDialog dialog = awaitDialog(PayDialog.class);
		// Waits until the dialog shows the fetched balance as "<ttb>奇币" and TTWAppService.ttb
		// equals the server account's qibi. Later balance checks then see the loaded value, not
		// the reset value of 0.
		await("balance", () -> ((TextView) view(dialog, "remainderTxt")).getText().toString()
				.equals(TTWAppService.ttb + "奇币") && TTWAppService.ttb == server().accounts.get(user).qibi);
		return dialog;
	}

	/**
	 * The tap selects a channel, and payBtn then starts payment through it.
	 */
	private void payWith(PayDialog dialog, int index) {
		TestEnv.tapChannel(dialog, index);
		click(dialog, "payBtn");
	}

	@Test
	public void payDialogNeedsLoginAndDigitsThenShowsTheOrder() throws Exception {
		// Without a login, showPay only toasts and opens no dialog.
		sdk.showPay(game, "role7", "6", "s3", "元宝", "60元宝", "ext1", payListener);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		login(120);
		// "6a" is not all digits, so it is refused with a toast.
		sdk.showPay(game, "role7", "6a", "s3", "元宝", "60元宝", "ext1", payListener);
		assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());

		PayDialog dialog = pay("6");
		assertEquals(user, ((TextView) view(dialog, "userNameTxt")).getText().toString());
		assertEquals("120奇币", ((TextView) view(dialog, "remainderTxt")).getText().toString());
		assertEquals("元宝", ((TextView) view(dialog, "commodityTxt")).getText().toString());
		assertEquals("Demo游戏", ((TextView) view(dialog, "gameNameTxt")).getText().toString());
		assertEquals("充值总额： 6元", ((TextView) view(dialog, "sumMoneyTxt")).getText().toString());
		// The six channel entries are the indices the tests tap: 0, 2 and 3 start gateway orders,
		// 1 pays with Qibi, and 4 and 5 open the card dialog.
		assertEquals(6, ((RecyclerView) view(dialog, "recyclerView")).getAdapter().getItemCount());

		// A dialog shown before its bundle is set takes the balance that comes in without it.
		server().accounts.get(user).qibi = 7;
		PayDialog bare = new PayDialog(game);
		bare.show();
		await("balance", () -> TTWAppService.ttb == 7);
		// Lets any remaining replies land before checking that the bare dialog stayed open.
		TestEnv.settle();
		assertTrue(bare.isShowing());
	}

	@Test
	public void qibiPayDeductsAndReports() throws Exception {
		StubServer.Account account = login(100);
		// 6 yuan costs 60 Qibi here: the balance goes from 100 to 40, and the callback's money is
		// 60.
		payWith(pay("6"), 1);
		await("payment", () -> !heard.isEmpty());
		assertEquals("success 60 奇币充值成功", heard.get(0));
		assertEquals(40, account.qibi);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals("使用奇币充值成功！谢谢您的支持！", ((TextView) view(result, "tv_qq")).getText().toString());
		// The config preference pay_id records the index of the channel used, here 1.
		assertEquals(1, game.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("pay_id", -1));
	}

	@Test
	public void qibiBalanceIsCheckedBeforeAndAtTheServer() throws Exception {
		StubServer.Account account = login(50);
		PayDialog dialog = pay("6");
		// A balance of 50 is under the 60 Qibi that 6 yuan needs, so the dialog refuses locally
		// with a toast and stays open.
		payWith(dialog, 1);
		assertEquals("貌似奇币不够！快去充值吧，骚年!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog = pay("5");
		// The new 5 yuan dialog loaded a balance of 50, which passes the local check. Lowering the
		// server account to 10 afterwards makes the server refuse: error code 0, balance
		// untouched.
		account.qibi = 10;
		// No channel is tapped on this dialog; the Qibi selection made on the earlier one still
		// applies.
		click(dialog, "payBtn");
		await("payment", () -> !heard.isEmpty());
		assertEquals("error 0 奇币充值失败", heard.get(0));
		assertEquals(10, account.qibi);
		String text = ((TextView) view(ShadowDialog.getLatestDialog(), "tv_qq")).getText().toString();
		assertTrue(text, text.contains("QQ:800012345") && text.contains("Tel:400-800-1234"));
	}

	@Test
	public void channelIndexFollowsTheTappedItem() throws Exception {
		login(0);
		PayDialog dialog = pay("6");
		// With no channel tapped, payBtn only toasts.
		click(dialog, "payBtn");
		assertEquals("请选择要支付的方式！", ShadowToast.getTextOfLatestToast());
		TestEnv.tapChannel(dialog, 3);
		TestEnv.tapChannel(dialog, 3);
		click(dialog, "payBtn");
		// After two taps on the same item, payBtn leaves the dialog open. The checks after the
		// third tap show that the stored pay_id and pay_model follow the tapped item.
		assertTrue(dialog.isShowing());
		payWith(dialog, 3);
		assertEquals(3, game.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("pay_id", -1));
		assertEquals("银联", game.getSharedPreferences("config", Context.MODE_PRIVATE).getString("pay_model", ""));
	}

	@Test
	public void ipaynowChannelsAnswerUnpaidThroughOnActivityResult() throws Exception {
		login(0);
		PayDialog dialog = pay("6");
		// Channel 0 places an order on the stub server. Here it answers with error code 2 (cancel)
		// and closes the dialog.
		payWith(dialog, 0);
		await("payment", () -> !heard.isEmpty());
		assertEquals("error 2 支付取消", heard.get(0));
		assertFalse(dialog.isShowing());
		StubServer.Order order = server().orders.values().stream().filter(o -> user.equals(o.username)).findFirst().get();
		assertEquals("zhifubao", order.channel);
		assertEquals(6, order.money);
		// Reads the private static preSignStr by reflection. The amount is in hundredths (6
		// becomes mhtOrderAmt=600), the server's order id is mhtOrderNo, and the message ends with
		// payChannelType=12.
		java.lang.reflect.Field preSign = com.game.sdk.pay.WeiChatPay.class.getDeclaredField("preSignStr");
		preSign.setAccessible(true);
		String message = (String) preSign.get(null);
		assertTrue(message, message.contains("&mhtOrderAmt=600&") && message.contains("&mhtOrderNo=" + order.id + "&")
				&& message.endsWith("&payChannelType=12"));

		heard.clear();
		// isnowpay "1" marks a payment as pending; an OK result with respCode "00" then reports
		// success with money 0.
		PayDialog.isnowpay = "1";
		sdk.onActivityResultListener(0, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
		assertEquals("success 0 支付成功", heard.get(0));
	}

	@Test
	public void ipaynowProgressClosesWhenTheOrderCannotStart() throws Exception {
		StubServer.Account account = login(0);
		ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// Each of channels 2 and 3 is tried twice: first with the order refused by the server,
		// then with no network.
		for (int channel : new int[] { 2, 3 }) {
			PayDialog dialog = pay("6");
			// Without the account, the order request is refused with a toast, and the progress
			// dialog must be gone afterwards.
			server().accounts.remove(user);
			ShadowToast.reset();
			payWith(dialog, channel);
			await("refusal", () -> "订单参数有误".equals(ShadowToast.getTextOfLatestToast()));
			// the login's notice dialog may open after the progress dialog, so look for the latter
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
			// Restored so the next pay() can load the balance.
			server().accounts.put(user, account);

			dialog = pay("6");
			// Offline, the click still creates a progress dialog, but it is no longer showing when
			// the click returns; the network is restored after the check.
			shadowOf(net).setActiveNetworkInfo(null);
			click(dialog, "payBtn");
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(net).setActiveNetworkInfo(online);
		}
	}

	/**
	 * Logs in with 0 Qibi, pays 6 yuan with the given card channel, and returns the card dialog
	 * that opens.
	 */
	private PayCardDialog cardPay(int index) throws Exception {
		login(0);
		payWith(pay("6"), index);
		return awaitDialog(PayCardDialog.class);
	}

	private void pickAmount(PayCardDialog dialog, int index) {
		((ViewGroup) view(dialog, "chargeValueLineView")).getChildAt(index).performClick();
	}

	private String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	@Test
	public void pointCardOrderIsPlacedAndTheGatewayAnswersUnpaid() throws Exception {
		PayCardDialog dialog = cardPay(4);
		assertEquals("Demo充值中心-点卡", text(dialog, "cardTypeTitleTxt"));
		// For the 6 yuan price, the point card shows 7.50 to pay.
		assertEquals("(选择点卡需支付 ￥7.50元)", text(dialog, "cardPayTxt"));
		click(dialog, "nextBtn");
		assertEquals("请选择要充值的面额！", ShadowToast.getTextOfLatestToast());

		// Amount index 1 is 30 for the default point-card type, as the summary below shows.
		pickAmount(dialog, 1);
		click(dialog, "nextBtn");
		assertEquals("确认支付", text(dialog, "nextBtn"));
		assertEquals("您当前选择充值金额  骏网一卡通 ￥30", text(dialog, "chargeTypeValueTxt"));
		// A 3-digit card number fails the format check.
		type(dialog, "chargeMobileCardNoET", "123");
		type(dialog, "chargeMobileCardPwdET", "1234567890123456");
		click(dialog, "nextBtn");
		assertEquals("卡号或者密码格式有误！", ShadowToast.getTextOfLatestToast());

		// The 16-digit number passes; the gateway leaves the order with channel szfdk unpaid.
		type(dialog, "chargeMobileCardNoET", "6543210987654321");
		click(dialog, "nextBtn");
		await("gateway", () -> "支付提交失败".equals(text(dialog, "payResultTxt")));
		assertEquals("充值卡支付未成功，请核对卡号和密码", ShadowToast.getTextOfLatestToast());
		StubServer.Order order = server().orders.values().stream().filter(o -> user.equals(o.username)).findFirst().get();
		assertEquals("szfdk", order.channel);
		assertEquals("unpaid", order.status);

		// Back returns to the amount screen. Close resets to the card-type screen and the first
		// button text before dismissing, so a reopened dialog starts over.
		click(dialog, "payBackPreviousBtn");
		assertEquals(View.VISIBLE, view(dialog, "chargeValueLayout").getVisibility());
		click(dialog, "payCloseBtn");
		assertEquals(View.VISIBLE, view(dialog, "chargeValueTypeLayout").getVisibility());
		assertEquals("下一步", text(dialog, "nextBtn"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cardTypesExpandAndChangeTheAmounts() throws Exception {
		PayCardDialog dialog = cardPay(5);
		assertEquals("Demo充值中心-充值卡", text(dialog, "cardTypeTitleTxt"));
		ViewGroup amounts = view(dialog, "chargeValueLineView");
		// The recharge-card type starts with 5 amounts. The third child of the first type row
		// switches to a type with 2 amounts, the first being 50元.
		assertEquals(5, amounts.getChildCount());
		ViewGroup rows = view(dialog, "cardTypeLineView");
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(2, amounts.getChildCount());
		assertEquals("50元", ((TextView) ((ViewGroup) amounts.getChildAt(0)).getChildAt(0)).getText().toString());

		pickAmount(dialog, 0);
		click(dialog, "nextBtn");
		// A 1-digit number for this card type still reaches the gateway.
		type(dialog, "chargeMobileCardNoET", "1");
		click(dialog, "nextBtn");
		await("gateway", () -> "支付提交失败".equals(text(dialog, "payResultTxt")));

		click(dialog, "payCloseBtn");
		// A second cardPay logs in another user within the same test.
		PayCardDialog points = cardPay(4);
		ViewGroup pointRows = view(points, "cardTypeLineView");
		// The second point-card row is hidden until checkBox is checked; once it is checked,
		// nextBtn is gone.
		assertEquals(View.GONE, pointRows.getChildAt(1).getVisibility());
		((android.widget.CheckBox) view(points, "checkBox")).setChecked(true);
		assertEquals(View.VISIBLE, pointRows.getChildAt(1).getVisibility());
		assertEquals(View.GONE, view(points, "nextBtn").getVisibility());
	}

	@Test
	public void refusedOrderShowsTheServersMessage() throws Exception {
		PayCardDialog dialog = cardPay(5);
		pickAmount(dialog, 0);
		click(dialog, "nextBtn");
		// The account is removed after the amount step, so the order request is refused. The
		// server's message is toasted and no order is stored.
		server().accounts.remove(user);
		click(dialog, "nextBtn");
		await("order", () -> "支付提交失败".equals(text(dialog, "payResultTxt")));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(server().orders.values().stream().noneMatch(o -> user.equals(o.username)));
	}
}
