/*
 * Shows a payment dialog that lists the pay channels from TTWAppService.channels in a horizontal
 * list. It fills in the user, balance, product, game name and amount from a caller-supplied
 * Bundle. On the pay button it hands that Bundle to the class matching the selected channel's
 * channelId. Each show() scrolls to the channel index saved under "pay_id" in the "config"
 * preferences and fetches the balance on a pool thread, then posts message 1 to the handler, which
 * reruns initData. Channels 5 and 6 hide this dialog and open one reused PayCardDialog, whose back
 * listener either reshows or dismisses this one.
 */
package com.game.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.R;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.adapter.MyAdapter;
import com.game.sdk.domain.OnChargerListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.pay.AliPay;
import com.game.sdk.pay.PayCardDialog;
import com.game.sdk.pay.QibiPay;
import com.game.sdk.pay.UnionPay;
import com.game.sdk.pay.WeiChatPay;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.view.PullRecyclerView;

import org.json.JSONObject;

public class PayDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private PullRecyclerView recyclerView;
	private MyAdapter mAdapter;
	private PayCardDialog payCardDialog;

	private LinearLayoutManager mLayoutManager;

	public static String isnowpay = "0";// 是否立即支付
	public static String nowpayCode;// 立即支付跳转标志
	public static OnPaymentListener paymentListener = null;// 支付回调监听，返回支付成功,失败信息，支付回调监听
	public static OnChargerListener Chargerlistener = null;// 充值回调监听，返回充值成功,失败信息
	public static TTWSDKManager.OnPayResultListener onPayResultListener; // 支付回调

	/**
	 * Given to PayCardDialog: back(true) reshows this dialog, back(false) dismisses it, and in
	 * both cases the card dialog itself is then dismissed.
	 */
	private BackPayDialogClickListener backPayDialogClickListener = new BackPayDialogClickListener() {

		@Override
		public void back(boolean isback) {
			if (isback) {
				show();
			} else {
				dismiss();
			}
			payCardDialog.dismiss();
		}
	};

	/**
	 * Bound to the looper of the thread that builds the dialog; show() sends what == 1 from a pool
	 * thread so that initData touches the views only here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();
				break;
			}
		}
	};

	/**
	 * Every constructor ends in init, so the layout and all widget fields exist before any other
	 * method runs.
	 */
	public PayDialog(Context context) {
		super(context);
		init(context);
	}

	public PayDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public PayDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Null until setBundle is called; while null, initData fills nothing and onClick only shows a
	 * toast.
	 */
	private Bundle bundle;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		// Refreshes at once. When logged in, initData reads productname and money from the bundle,
		// and fills in nothing until it is set.
		initData();
	}

	private void init(Context context) {
		mContext = context;
		// The layout is chosen once, from the orientation at construction time; a later rotation
		// does not swap it.
		int layout_id = isScreenPORTRAIT() ? context.getResources()
				.getIdentifier("pay_portrait_layout", "layout",
						context.getPackageName()) : context.getResources()
				.getIdentifier("pay_landscape_layout", "layout",
						context.getPackageName());
		// Must come before initWidget, because findViewById only finds views once the layout is
		// set.
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		initWidget();
	}

	private ImageView payBackBtn;
	private TextView userNameTxt, remainderTxt, commodityTxt, gameNameTxt,
			sumMoneyTxt;
	private Button payBtn;

	private void initWidget() {
		payBackBtn = (ImageView) findViewById(mContext.getResources()
				.getIdentifier("payBackBtn", "id", mContext.getPackageName()));
		userNameTxt = (TextView) findViewById(mContext.getResources()
				.getIdentifier("userNameTxt", "id", mContext.getPackageName()));
		remainderTxt = (TextView) findViewById(mContext.getResources()
				.getIdentifier("remainderTxt", "id", mContext.getPackageName()));
		commodityTxt = (TextView) findViewById(mContext.getResources()
				.getIdentifier("commodityTxt", "id", mContext.getPackageName()));
		gameNameTxt = (TextView) findViewById(mContext.getResources()
				.getIdentifier("gameNameTxt", "id", mContext.getPackageName()));
		sumMoneyTxt = (TextView) findViewById(mContext.getResources()
				.getIdentifier("sumMoneyTxt", "id", mContext.getPackageName()));
		recyclerView = (PullRecyclerView) findViewById(mContext.getResources()
				.getIdentifier("recyclerView", "id", mContext.getPackageName()));
		payBtn = (Button) findViewById(mContext.getResources().getIdentifier(
				"payBtn", "id", mContext.getPackageName()));

		payBackBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);

		mLayoutManager = new LinearLayoutManager(getContext());

		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setHasFixedSize(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter shows TTWAppService.channels; onClick uses the selected holder's payId minus
		// one as an index into this same list.
		mAdapter = new MyAdapter(mContext, TTWAppService.channels);
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new MyAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				// Tapping an item only toggles its check view; the selection that onClick acts on
				// comes from mAdapter.getCurrentViewHolder().
				View itemViewCB = view.findViewById(mContext.getResources()
						.getIdentifier("payItemCB", "id",
								mContext.getPackageName()));
				if (itemViewCB.getVisibility() == View.GONE) {
					itemViewCB.setVisibility(View.VISIBLE);
				} else if (itemViewCB.getVisibility() == View.VISIBLE) {
					itemViewCB.setVisibility(View.GONE);
				}
			}
		});
		SharedPreferences sp = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Scrolls back to the channel index that onClick saved last time, or to position 0 if none
		// was saved.
		recyclerView.scrollToPosition(sp.getInt("pay_id", 0));

	}

	private void initData() {
		// Both login and a bundle are required; otherwise the views keep whatever text they
		// already had.
		if (TTWAppService.isLogin && bundle != null) {
			userNameTxt.setText(TTWAppService.userinfo.username);
			remainderTxt.setText(TTWAppService.ttb + "奇币");
			commodityTxt.setText(bundle.getString("productname"));
			gameNameTxt.setText(getCurrentApplicationName(mContext));
			String content = getContext().getResources().getString(
					R.string.sum_money);
			// Bundle.getInt gives 0 when "money" is absent, so the amount then shows as 0.
			String mText = String.format(content, bundle.getInt("money"));
			SpannableStringBuilder builder = new SpannableStringBuilder(mText);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// Colours the text red from character index 5 to the end, so the formatted string must
			// be at least five characters long.
			builder.setSpan(redSpan, 5, mText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sumMoneyTxt.setText(builder);
		}
	}

	@Override
	public void onClick(View view) {
		// While bundle is null, every click, the back button included, only shows the toast.
		if (bundle == null) {
			Toast.makeText(mContext, "支付bundle不能为空！", Toast.LENGTH_LONG).show();
		} else {
			if (view.getId() == payBackBtn.getId()) {
				dismiss();
				if (payCardDialog != null) {
					payCardDialog.dismiss();
				}
			} else if (view.getId() == payBtn.getId()) {
				if (mAdapter.getCurrentViewHolder() == null) {
					Toast.makeText(mContext, "请选择要支付的方式！", Toast.LENGTH_LONG)
							.show();
				} else {
					String itemTxt = mAdapter.getCurrentViewHolder().textView
							.getText().toString();
					int currentChannel = -1;
					// A payId of -1 leaves currentChannel at -1 and the click does nothing; payId
					// 3, for example, selects channels index 2.
					if (mAdapter.getCurrentViewHolder().payId != -1) {
						currentChannel = mAdapter.getCurrentViewHolder().payId - 1;
					}
					if (currentChannel >= 0) {
						String channelTxt = TTWAppService.channels.get(currentChannel).channelDes
								+ "";
						int payChannel = TTWAppService.channels.get(currentChannel).channelId;
						// The holder's label must equal that channel's channelDes; if it does not,
						// no pay class runs and nothing is saved.
						if (itemTxt.equals(channelTxt)) {
							switch (payChannel) {
							// Cases 5 and 6 write cardType and type into the caller's bundle
							// itself, so these keys stay in it for any later payment made with the
							// same bundle.
							case 5:
								dismiss();
								bundle.putString("cardType", "szfdk");
								bundle.putString("type", "26");
								// The card dialog is created once and then reused; setBundle
								// passes it the latest bundle either way.
								if (payCardDialog == null) {
									payCardDialog = new PayCardDialog(mContext,
											bundle);
									payCardDialog
											.setBackPayDialogClickListener(backPayDialogClickListener);
								}
								payCardDialog.setBundle(bundle);
								break;
							case 6:
								dismiss();
								bundle.putString("cardType", "szfczk");
								bundle.putString("type", "27");
								if (payCardDialog == null) {
									payCardDialog = new PayCardDialog(mContext,
											bundle);
									payCardDialog
											.setBackPayDialogClickListener(backPayDialogClickListener);
								}
								payCardDialog.setBundle(bundle);
								break;
							case 4:
								new UnionPay(mContext, bundle);
								break;
							case 3:
								new WeiChatPay(mContext, bundle);
								break;
							case 2:
								// Recovers the amount from the displayed text by dropping six
								// leading characters and one trailing character; Integer.valueOf
								// throws NumberFormatException if what remains is not an integer.
								String chargeMoney = sumMoneyTxt.getText()
										.toString();
								chargeMoney = chargeMoney.substring(6,
										chargeMoney.length() - 1);
								Logger.msg("chargeMoney" + chargeMoney);

								// For example, an amount of 10 with ttbrate 10 needs 100; a
								// balance of 80 shows the toast and returns before the preferences
								// are saved and before the dialog is dismissed.
								int chargeQiBi = Integer.valueOf(chargeMoney)
										* TTWAppService.ttbrate;
								if (chargeQiBi > TTWAppService.ttb) {
									Toast.makeText(mContext,
											"貌似奇币不够！快去充值吧，骚年!", Toast.LENGTH_SHORT)
											.show();
									Logger.msg("貌似奇币不够！快去充值吧，骚年!");
									return;
								}
								new QibiPay(mContext, bundle);
								break;
							case 1:
								new AliPay(mContext, bundle);
								break;
							}
							// Reached by every matched channel except the low-balance return; the
							// saved label and index are what show() and initWidget scroll back to.
							SharedPreferences sp = mContext
									.getSharedPreferences("config",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("pay_model", itemTxt);
							editor.putInt("pay_id", currentChannel);
							editor.commit();
							// For cases 5 and 6 the dialog was already dismissed above, before the
							// card dialog opened.
							dismiss();
						}
					}

				}
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (recyclerView != null) {
			SharedPreferences sp = mContext.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			recyclerView.scrollToPosition(sp.getInt("pay_id", 0));
		}
		// The balance is fetched off the main thread and stored in the static TTWAppService.ttb
		// before the message is sent, so initData reads the new value.
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("a", TTWAppService.appid);
					json.put("b", TTWAppService.userinfo.username);
					TTWAppService.ttb = GetDataImpl.getInstance(mContext).getTTB(
							json.toString());
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Any orientation other than portrait, including undefined, gives false and so selects the
	 * landscape layout.
	 */
	private boolean isScreenPORTRAIT() {
		Configuration mConfiguration = mContext.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return false;// 横屏
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return true;// 竖屏
		}
		return false;// 默认
	}

	/**
	 * Implemented by backPayDialogClickListener above and set on PayCardDialog; true means the
	 * user should return to this dialog.
	 */
	public interface BackPayDialogClickListener {
		public void back(boolean isback);
	}

	/**
	 * Returns the label of the installed package that the given context belongs to, which initData
	 * shows as the game name.
	 */
	private String getCurrentApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

}
