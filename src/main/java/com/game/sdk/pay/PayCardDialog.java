/*
 * Runs a step-by-step payment dialog for prepaid and point cards. The constructor picks a portrait
 * or landscape layout and binds its views. It then loads the supported card types and face values
 * in the background, and the dialog only appears once that load ends. Three layouts act as steps:
 * pick a face value, enter the card number and password, then watch the result. The label on the
 * next button decides which step a click handles. Confirming first submits an order for the
 * bundle's total, and only a success code from that reply lets the card itself be charged.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.R;
import com.game.sdk.TTWAppService;
import com.game.sdk.adapter.AotoLineAdapter;
import com.game.sdk.adapter.CardTypeAdapter;
import com.game.sdk.domain.CardCode;
import com.game.sdk.ui.dialog.PayDialog;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.view.CardVauleSetListener;
import com.game.sdk.view.ExpandGridView;
import com.game.sdk.view.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡支付的界面
 */
public class PayCardDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Used for resource lookups, toasts, connectivity checks and background service calls
	 * throughout the dialog.
	 */
	private Context mContext;
	private ImageView payBackPreviousBtn; // 返回按钮
	private ImageView payCloseBtn; // 关闭窗口

	private ExpandGridView cardTypeView;
	private TextView chargeCountTxt; // 充值总额
	private TextView cardTypeTitleTxt; // 充值卡类型
	private TextView cardPayTxt; // 卡交易额
	private FlowLayout chargeValueLineView; // 可选的充值面额

	private LinearLayout cardValueLayout; // 卡面额总布局
	private LinearLayout chargeValueTypeLayout; // 选择充值卡类型面额
	private LinearLayout chargeValueLayout; // 输入充值卡卡号和密码

	private LinearLayout chargeStateLayout; // 提交充值卡状态：支付提交成功或失败
	private Button nextBtn; // 下一步按钮
	private ImageView daoZhangIcon; // 提交到账的状态图标

	private TextView chargeTypeValueTxt; // 显示充值的哪种充值卡

	private EditText chargeMobileCardNoET; // 充值的时候输入的充值卡的卡号
	private EditText chargeMobileCardPwdET; // 充值的时候输入的充值卡的密码

	private TextView payResultTxt; // 点击确认支付后待支付结果的界面
	private TextView cardPayTishiTxt; // 点击确认支付后待支付结果的界面提醒文字
	static ProgressDialog progressDialog;
	private AotoLineAdapter cardValueAdapter; // 卡面额的适配器
	private Animation operatingAnim;

	/**
	 * Holds the result of the latest card-info load, kept so the discount rate can be read from
	 * its first card type.
	 */
	private CardCode chargeCode; // 获取到的支持的卡种信息

	private Bundle bundle;
	/**
	 * Receives back(true) when the back arrow is pressed on the first step, and back(false) when
	 * the dialog is closed or the player returns to the game.
	 */
	private PayDialog.BackPayDialogClickListener backPayDialogClickListener;

	/**
	 * Passed to the card-type grid, which calls it with the face values of the newly picked type.
	 * It builds the face-value adapter the first time and afterwards only swaps its list, so the
	 * flow layout keeps the same adapter.
	 */
	private CardVauleSetListener cardVauleSetListener = new CardVauleSetListener() {
		@Override
		public void cardTypeValue(int pos, ArrayList<String> cardValue) {
			if (cardValueAdapter == null) {
				cardValueAdapter = new AotoLineAdapter(mContext, cardValue);
				chargeValueLineView.setAdapter(cardValueAdapter);
			} else {
				cardValueAdapter.setPriceLists(cardValue);
			}
		}
	};
	/**
	 * Starts as the locally generated number from getOutTradeNo and is replaced by the number the
	 * server returns once the order succeeds.
	 */
	private String orderid; // 订单号
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	/**
	 * Total charge read from the bundle (0 if absent). It is sent when the order is created and
	 * divided by the card's rate to show the amount the player must pay.
	 */
	private int charge_money;
	private String roleid;
	private String serverid;

	/**
	 * @param context
	 * @param bundle
	 *            传递过来的 cardType：卡类型 type：卡种信息 money：充值总额
	 */
	public PayCardDialog(Context context, Bundle bundle) {
		// The layout is resolved by name at run time through getIdentifier, so both layout names
		// must exist in the host package's resources.
		super(context);
		this.mContext = context;
		this.bundle = bundle;

		// 去掉Dialog的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// isScreenPORTRAIT returns false for any orientation other than portrait, so an undefined
		// orientation also gets the landscape layout.
		int layoutId = 0;
		if (isScreenPORTRAIT()) {
			layoutId = context
					.getResources()
					.getIdentifier("pay_card_portrait_layout", "layout",
							context.getPackageName()); // pay_card_dialog竖屏
		} else {
			layoutId = context.getResources().getIdentifier(
					"pay_card_landscape_layout", "layout",
					context.getPackageName()); // pay_card_dialog横屏
		}

		setContentView(layoutId);
		// 点击周围区域是否关闭窗口
		setCanceledOnTouchOutside(false);
		// init must run before initData, because initData writes into the views that init looks
		// up.
		init(); // 初始化控件

		// Does not call show(); the dialog appears from the card-info task's onPostExecute, even
		// when that load fails.
		initData();
	}

	/**
	 * Handles clicks on the back arrow, the close icon and the next button, which share this
	 * listener. The next button's label acts as the step state: "下一步" means a face value is being
	 * chosen, "确认支付" means the card number and password are being entered, and "返回游戏" means the
	 * result is showing.
	 */
	@Override
	public void onClick(View v) {
		payBackPreviousBtn.setOnClickListener(this);
		payCloseBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		// 返回上一步
		if (payBackPreviousBtn != null
				&& v.getId() == payBackPreviousBtn.getId()) {
			// The visible layout shows which step is current. On the first step there is no
			// earlier step here, so control goes back to the caller.
			if (chargeValueTypeLayout.getVisibility() == View.VISIBLE) { // 点击上一步的位置：选择充值面额处
				backPayDialogClickListener.back(true);
				// 选择面额布局可见，卡种选择出布局可见
				cardTypeView.setBottomLayoutVisibility(View.VISIBLE);
				// 关闭后下次在打开时的默认状态
				cardPayTishiTxt.setVisibility(View.GONE); // 充值过程中的提示语不可见
				nextBtn.setText("下一步");
				// 清除输入的卡号和密码
				chargeMobileCardNoET.setText("");
				chargeMobileCardPwdET.setText("");
			} else if (chargeValueLayout.getVisibility() == View.VISIBLE) { // 输入卡号和密码处
				chargeValueTypeLayout.setVisibility(View.VISIBLE);
				chargeValueLayout.setVisibility(View.GONE);
				cardPayTishiTxt.setVisibility(View.GONE); // 充值过程中的提示语不可见
				nextBtn.setText("下一步");
			} else if (chargeStateLayout.getVisibility() == View.VISIBLE) { // 确认支付布局
				chargeValueLayout.setVisibility(View.VISIBLE);
				chargeStateLayout.setVisibility(View.GONE);
				cardPayTishiTxt.setVisibility(View.GONE); // 充值过程中的提示语不可见
				nextBtn.setText("确认支付");
			}
		}
		// 点击关闭按钮，关闭该Dialog
		else if (payCloseBtn != null && v.getId() == payCloseBtn.getId()) {
			// Closing resets every step, the button label and the result icon and text, so a later
			// reopen starts from face-value selection.
			backPayDialogClickListener.back(false);
			// 关闭后下次在打开时的默认状态
			chargeValueTypeLayout.setVisibility(View.VISIBLE);
			chargeValueLayout.setVisibility(View.GONE);
			chargeStateLayout.setVisibility(View.GONE);
			cardPayTishiTxt.setVisibility(View.GONE); // 充值过程中的提示语不可见
			nextBtn.setText("下一步");
			// 到账信息还原
			daoZhangIcon.clearAnimation();
			daoZhangIcon
					.setImageResource(mContext
							.getResources()
							.getIdentifier("process_daozhang", "drawable", mContext.getPackageName()));
			payResultTxt.setText("正在提交订单中");

		}
		// 进入下一步
		else if (nextBtn != null && v.getId() == nextBtn.getId()) {
			if (nextBtn.getText().toString().equals("下一步")) { // 选择充值面额布局
				// The face-value adapter keeps the selected item view statically; null means
				// nothing has been picked yet.
				if (AotoLineAdapter.getHoldView() == null) {
					Toast.makeText(mContext, "请选择要充值的面额！", Toast.LENGTH_LONG)
							.show();
				} else {
					// The chosen card type's name is read back from the card-type adapter's
					// selected view and then mapped to its id and input rules through the grid.
					TextView chargeTypeValueTxtR = (TextView) CardTypeAdapter
							.getHoldView().findViewById(
									mContext.getResources().getIdentifier(
											"cardTypeTxt", "id",
											mContext.getPackageName()));
					String cardTypeStr = chargeTypeValueTxtR.getText()
							.toString(); // 获取到选择的充值卡的类型
					String cardType = bundle.getString("cardType"); // 获取到传入的卡类型

					// Appending an empty string turns the id into a String for payInit and later
					// submitOrder.
					String cardId = cardTypeView.getCardTypeId(cardTypeStr)
							+ "";

					String cardValue = ((TextView) AotoLineAdapter
							.getHoldView().findViewById(
									mContext.getResources().getIdentifier(
											"chargeValueTxt", "id",
											mContext.getPackageName())))
							.getText().toString(); // 获取选择的面额
					// 去掉最后一个字符串元
					cardValue = cardValue
							.substring(0, cardValue.length() - 1);

					// Moves to the card-entry step with the parsed face value, e.g. a label "50元"
					// yields "50".
					payInit(cardType, cardId, cardTypeStr, cardValue);
				}
			} else if (nextBtn.getText().toString().equals("确认支付")) {
				TextView chargeTypeValueTxtR = (TextView) CardTypeAdapter
						.getHoldView().findViewById(
								mContext.getResources().getIdentifier(
										"cardTypeTxt", "id",
										mContext.getPackageName()));
				String cardTypeStr = chargeTypeValueTxtR.getText().toString(); // 获取到选择的充值卡的类型

				String cardId = cardTypeView.getCardTypeId(cardTypeStr) + "";
				// The number and password rules are regular expressions; only "szfdk" cards are
				// checked against them.
				String cardSnRule = cardTypeView.getCardSnRule(cardTypeStr); // 获取到输入卡号的限制规则
				String cardPwdRule = cardTypeView.getCardPwdRule(cardTypeStr); // 获取到输入密码的限制规则

				String cardValue = ((TextView) AotoLineAdapter.getHoldView()
						.findViewById(mContext
										.getResources()
										.getIdentifier("chargeValueTxt", "id",
												mContext.getPackageName())))
						.getText().toString(); // 获取选择的面额
				// 去掉最后一个字符串元
				cardValue = cardValue.substring(0, cardValue.length() - 1);

				String cardSN = chargeMobileCardNoET.getText().toString().trim(); // 获得输入的卡号
				String cardPwd = chargeMobileCardPwdET.getText().toString()
						.trim(); // 获得输入的密码

				// 点卡需要先校验卡号和密码的格式
				if (bundle.getString("cardType").equals("szfdk")) {
					// Both fields must match fully before anything is sent; otherwise a toast is
					// shown and the dialog stays on the entry step.
					if(checkStr(cardSN,cardSnRule)&&checkStr(cardPwd,cardPwdRule)){ //判断输入的卡号和密码符合规则
						submitOrder(bundle.getString("cardType"), cardValue,
								cardSN, cardPwd, cardId);
						confirmPayEvent();
					}else{
						Toast.makeText(mContext, "卡号或者密码格式有误！", Toast.LENGTH_LONG)
						.show();
					}

				} else {
					// Other card types skip format checks and submit the trimmed input as it is.
					submitOrder(bundle.getString("cardType"), cardValue,
							cardSN, cardPwd, cardId);
					confirmPayEvent();
				}

			} else if (nextBtn.getText().toString().equals("返回游戏")) {
				// Same reset as the close icon, so leaving from the result step also restores the
				// first step for next time.
				backPayDialogClickListener.back(false);
				// 关闭后下次在打开时的默认状态
				chargeValueTypeLayout.setVisibility(View.VISIBLE);
				chargeValueLayout.setVisibility(View.GONE);
				chargeStateLayout.setVisibility(View.GONE);
				cardPayTishiTxt.setVisibility(View.GONE); // 充值过程中的提示语不可见
				nextBtn.setText("下一步");
				payResultTxt.setText("正在提交订单中");
				daoZhangIcon.clearAnimation();
				daoZhangIcon
						.setImageResource(mContext
								.getResources()
								.getIdentifier("process_daozhang", "drawable", mContext.getPackageName()));
			}
		}
	}
	/**
	 * 判断卡号  密码
	 * @param value
	 * @param rule
	 * @return
	 */
	private boolean checkStr(String value,String rule) {
		// String.matches needs the whole value to match, e.g. rule "[0-9]{4}" accepts "1234" but
		// rejects "12345" and "a1234".
		return value.matches(rule);
	}

	/**
	 * 确认支付的事件处理
	 */
	private void confirmPayEvent() {
		// Switches to the result step and spins the status icon until a reply from submitOrder or
		// goToPay replaces it.
		chargeValueLayout.setVisibility(View.GONE);
		chargeStateLayout.setVisibility(View.VISIBLE);
		cardPayTishiTxt.setVisibility(View.VISIBLE); // 充值过程中的提示语
		nextBtn.setText("返回游戏");

		// The rotation animation is loaded once and reused; a linear interpolator keeps the spin
		// at a steady speed.
		if(operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate); 
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
        }
		daoZhangIcon.setImageResource(R.drawable.process_daozhang);
		daoZhangIcon.startAnimation(operatingAnim);
		

	}

	/**
	 * 选择完充值面额的动作调用
	 * 
	 * @param typeStr
	 * @param cardId
	 * @param cardName
	 * @param cardValue
	 */
	private void payInit(String typeStr, String cardId, String cardName,
			String cardValue) {
		// Hides face-value selection, shows card entry and relabels the button so the next click
		// takes the confirm branch.
		chargeValueTypeLayout.setVisibility(View.GONE);
		chargeValueLayout.setVisibility(View.VISIBLE);
		nextBtn.setText("确认支付");

		// 清除输入的卡号和密码
		chargeMobileCardNoET.setText("");
		chargeMobileCardPwdET.setText("");

		// For example, card name "X" and value "50" give "您当前选择充值金额  X ￥50".
		String str = "您当前选择充值金额  " + cardName + " ￥" + cardValue;
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Index 10 is the second of the two spaces after the nine-character prefix, so the card
		// name and price are coloured red.
		builder.setSpan(redSpan, 10, str.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		chargeTypeValueTxt.setText(builder);
	}

	/**
	 * 设置控件的默认状态及事件
	 */
	private void init() {
		// Each view is found by resource name, not by a generated id, so every named id must exist
		// in whichever layout the constructor chose.
		payBackPreviousBtn = (ImageView) findViewById(getContext().getResources().getIdentifier("payBackPreviousBtn", "id", getContext().getPackageName()));
		payCloseBtn = (ImageView) findViewById(getContext().getResources().getIdentifier("payCloseBtn", "id", getContext().getPackageName()));

		chargeCountTxt = (TextView) findViewById(getContext().getResources().getIdentifier("chargeCountTxt", "id", getContext().getPackageName()));
		cardTypeTitleTxt = (TextView) findViewById(getContext().getResources().getIdentifier("cardTypeTitleTxt", "id", getContext().getPackageName()));
		cardPayTxt = (TextView) findViewById(getContext().getResources().getIdentifier("cardPayTxt", "id", getContext().getPackageName()));
		payResultTxt = (TextView) findViewById(getContext().getResources().getIdentifier("payResultTxt", "id", getContext().getPackageName()));

		chargeValueLineView = (FlowLayout) findViewById(getContext().getResources().getIdentifier("chargeValueLineView", "id", getContext().getPackageName()));
		nextBtn = (Button) findViewById(getContext().getResources().getIdentifier("nextBtn", "id", getContext().getPackageName()));

		cardTypeView = (ExpandGridView) findViewById(getContext().getResources().getIdentifier("cardTypeView", "id", getContext().getPackageName()));
		cardValueLayout = (LinearLayout) findViewById(getContext().getResources().getIdentifier("cardValueLayout", "id", getContext().getPackageName()));
		chargeValueTypeLayout = (LinearLayout) findViewById(getContext().getResources().getIdentifier("chargeValueTypeLayout", "id", getContext().getPackageName()));
		chargeValueLayout = (LinearLayout) findViewById(getContext().getResources().getIdentifier("chargeValueLayout", "id", getContext().getPackageName()));
		chargeTypeValueTxt = (TextView) findViewById(getContext().getResources().getIdentifier("chargeTypeValueTxt", "id", getContext().getPackageName()));
		chargeMobileCardNoET = (EditText) findViewById(getContext().getResources().getIdentifier("chargeMobileCardNoET", "id", getContext().getPackageName()));
		chargeMobileCardPwdET = (EditText) findViewById(getContext().getResources().getIdentifier("chargeMobileCardPwdET", "id", getContext().getPackageName()));
		chargeStateLayout = (LinearLayout) findViewById(getContext().getResources().getIdentifier("chargeStateLayout", "id", getContext().getPackageName()));
		daoZhangIcon = (ImageView) findViewById(getContext().getResources().getIdentifier("daoZhangIcon", "id", getContext().getPackageName()));
		cardPayTishiTxt = (TextView) findViewById(getContext().getResources().getIdentifier("cardPayTishiTxt", "id", getContext().getPackageName()));

		// Registers this dialog as the listener for the three clickable views handled in onClick.
		payBackPreviousBtn.setOnClickListener(this);
		payCloseBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

	}

	/**
	 * 设置控件的默认数据
	 */
	private void initData() {
		// The order fields are copied from the bundle so the background tasks can read them later;
		// missing keys give null strings.
		roleid = bundle.getString("roleid");
		serverid = bundle.getString("serverid");
		charge_money = bundle.getInt("money", 0);
		productname = bundle.getString("productname");
		productdesc = bundle.getString("productdesc");
		fcallbackurl = bundle.getString("fcallbackurl");
		attach = bundle.getString("attach");
		String content = getContext().getResources().getString(R.string.sum_money); // 总额
		String mText = String.format(content, charge_money);
		SpannableStringBuilder builder = new SpannableStringBuilder(mText);
		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The first five characters of the formatted total stay in the default colour, and
		// everything after them is red.
		builder.setSpan(redSpan, 5, mText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		chargeCountTxt.setText(builder);

		// 神州付之点卡
		if (bundle.getString("cardType").endsWith("szfdk")) {
			// 设置是否选中卡种
			cardTypeView.getCheckBox().setVisibility(View.VISIBLE);
			
			// Point cards show a check box and use two grid columns in portrait or three in
			// landscape. Recharge cards below always use three columns.
			if (isScreenPORTRAIT()) {
				cardTypeView.setNumColumn(2);
			} else {
				cardTypeView.setNumColumn(3);
			}
			
			cardTypeTitleTxt.setText("Demo充值中心-点卡");

		}
		// 神州付之充值卡
		else if (bundle.getString("cardType").endsWith("szfczk")) {
			cardTypeView.setNumColumn(3);
			cardTypeView.getCheckBox().setVisibility(View.GONE);
			cardTypeTitleTxt.setText("Demo充值中心-充值卡");
		}

		// Card info is fetched off the main thread. Any exception leaves a default CardCode, so
		// onPostExecute still runs and still shows the dialog.
		new AsyncTask<Void, Void, CardCode>() {
			@Override
			protected CardCode doInBackground(Void... params) {
				CardCode chargeCode = new CardCode();
				try {
					// 根据选择的卡类型获取对应的卡面值信息
					chargeCode = GetDataImpl.getInstance(mContext)
							.getCardStrSingleValue(bundle.getString("type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return chargeCode;
			}

			@Override
			protected void onPostExecute(CardCode result) {
				super.onPostExecute(result);
				chargeCode = result;
				// A code of 1 marks a successful load; any other code shows the returned message
				// as a toast.
				if (result.code == 1) {
					cardTypeView.setCardCode(result); // 卡种信息
					// The first card type is used as the initial selection for the face values and
					// for the discount rate.
					cardValueAdapter = new AotoLineAdapter(mContext,
							cardTypeView.getCardValue(result.cardTypeList.get(
									0).toString())); // 卡面值信息
					chargeValueLineView.setAdapter(cardValueAdapter);

					String cardpaytxt = "";
					if (bundle.getString("cardType").endsWith("szfdk")) { // 神州付之点卡
						cardpaytxt = "(选择点卡需支付 ￥%1$s元)";
					} else if (bundle.getString("cardType").endsWith("szfczk")) { // 神州付之充值卡
						cardpaytxt = "(选择充值卡需支付 ￥%1$s元)";
					}
					String rate = cardTypeView.getCardRate(chargeCode.cardTypeList.get(0).toString()); // 获得到对应卡种的充值折扣率
					// The amount to pay is the total divided by the rate, e.g. 100 with rate
					// "0.95" gives 105.263…, shown as "105.26".
					float money = charge_money/Float.valueOf(rate); //计算后的价格
					DecimalFormat fnum  =   new DecimalFormat( "##0.00"); //保留两位小数
					String mon = fnum.format(money);
					
					cardpaytxt = String.format(cardpaytxt, mon);
					SpannableStringBuilder payBuilder = new SpannableStringBuilder(cardpaytxt);
					// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					// In the point-card text index 9 is the ￥, and the end stops before ")" so the
					// amount and 元 are red. The recharge-card text is one character longer, so its
					// span starts on the space before ￥.
					payBuilder.setSpan(redSpan, 9, cardpaytxt.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					cardPayTxt.setText(payBuilder);

				} else {
					Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
				show();
			}
		}.execute();

		// The grid gets the value listener, the face-value layout and the next button, so it can
		// push new face values when another type is picked.
		cardTypeView.setCardVauleSetListener(cardVauleSetListener);
		cardTypeView.setCardValueLayout(cardValueLayout);
		cardTypeView.setNextBtn(nextBtn);
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		// Replacing the bundle re-runs initData, which starts a new card-info load and calls
		// show() again when it ends.
		this.bundle = bundle;
		initData();
	}

	public PayDialog.BackPayDialogClickListener getBackPayDialogClickListener() {
		return backPayDialogClickListener;
	}

	public void setBackPayDialogClickListener(
			PayDialog.BackPayDialogClickListener backPayDialogClickListener) {
		this.backPayDialogClickListener = backPayDialogClickListener;
	}

	/**
	 * Returns true only for an explicit portrait orientation; landscape and anything else return
	 * false.
	 */
	private boolean isScreenPORTRAIT() {
		Configuration mConfiguration = mContext.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
			// 横屏
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return true;
			// 竖屏
		}
		return false;
	}

	/**
	 * 获得订单号
	 * 
	 * @return
	 */
	private String getOutTradeNo() {
		Random random = new Random();
		// nextInt(9999) gives 0 to 9998, and after "% 9000 + 1000" that becomes 1000 to 9999, so
		// four digits always follow the millisecond timestamp.
		int s = random.nextInt(9999) % (9000) + 1000;
		return "" + System.currentTimeMillis() + s;
	}
	
    /**
     * 神州付提交订单
     * @param cardType
     * @param cardValue 面值
     * @param cardSN 卡号
     * @param cardPwd 密码
     */
    private void submitOrder(final String cardType , final String cardValue,final String cardSN , final String cardPwd,final String cardId) {
		// 订单号
		orderid = getOutTradeNo();
		// 判断网络

		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// A null NetworkInfo means there is no active network, which skips the request and shows
		// the failure state at once.
		NetworkInfo info = manager.getActiveNetworkInfo(); 
		
		 // The icon is reset and spun again so each submission starts from the in-progress image.
		 daoZhangIcon.clearAnimation();
		 
		
		daoZhangIcon.setImageResource(R.drawable.process_daozhang);
		if(operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate); 
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
        }
		daoZhangIcon.startAnimation(operatingAnim);
		
		// The order is submitted only with an active connection. Otherwise the submission fails at
		// once.
		if (info != null && info.isConnected()) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Any exception during the request becomes null, which onPostExecute treats as
					// a failed submission.
					String s;
					try {
						// 卡种 充值额度 登录账号 角色名称 区服名称 gameid 订单号 imeil appid agentid productname productdesc fcallbackurl attach
						s = GetDataImpl.getInstance(mContext)
								.shenZhouSubmitOrder(cardType, charge_money,	TTWAppService.userinfo.username, roleid, serverid, TTWAppService.gameid, orderid,TTWAppService.dm.imeil,TTWAppService.appid,TTWAppService.agentid, productname,productdesc,fcallbackurl,attach);

					} catch (Exception e) {
						e.printStackTrace();
						s = null;
					}

					return s;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.v("result submitOrder", String.valueOf(result));

					// Missing keys keep the defaults: code 0 counts as failure, and an empty order
					// string is shown in the toast.
					int code = 0;
					String oder = "";

					try {
						JSONObject json = new JSONObject(result);
						// In the reply, "a" carries the status code and "b" carries the server
						// order number on success or an error message otherwise.
						if (!json.isNull("a")) {
							code = json.getInt("a");
						}
						if (!json.isNull("b")) {
							oder = json.getString("b");
						}

						// 订单生成成功
						if (code == 1) {
							// The server's order number replaces the local one and is what the
							// card charge refers to.
							orderid = oder;
							// Maps the card type to the trade type number sent to the charge
							// service: "szfdk" gives "26" and every other type gives "27".
							String s = cardType.equals("szfdk") ? "26" : "27";

							goToPay(s, cardValue, cardSN, cardPwd, orderid,
									cardId);
						} else {
							Toast.makeText(mContext, oder, Toast.LENGTH_SHORT).show();
							showSubmitFailed();
						}

					} catch (Exception e) {
						// A reply that is missing or not JSON fails the submission.
						e.printStackTrace();
						showSubmitFailed();
					}

				}
			}.execute();
		} else {
			showSubmitFailed();
		}
	}

	/** 支付提交失败：停止转动，显示失败图标和文字 */
	private void showSubmitFailed() {
		// Shared by every failure path: it stops the spin and swaps in the failure icon and text
		// on the result step.
		daoZhangIcon.clearAnimation();
		daoZhangIcon.setImageResource(R.drawable.pay_daozhang_faile);
		payResultTxt.setText("支付提交失败");
	}

	/**
	 * 把订单号提交给神州付  提交支付信息
	 * @param cardType 交易类型编号，点卡为26，其他为27
	 * @param cardValue 卡面值
	 * @param cardSN  卡号
	 * @param cardPwd 密码
	 * @param order  订单号
	 * @param cardId  交易卡种
	 */
	private void goToPay(final String cardType , final String cardValue,final String cardSN , final String cardPwd,final String order,final String cardId) {
		// Checks the network again, since connectivity can change between creating the order and
		// charging the card.
		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = manager.getActiveNetworkInfo(); 
		if (info != null && info.isConnected()) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				// Sends the card number, password, face value, card id and server order number for
				// the actual charge.
				return GetDataImpl.getInstance(mContext).shenZhouPay(cardType , cardValue, cardSN , cardPwd,order,cardId);

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.v("result goToPay", result);
				// Here the status is compared as the string "1", unlike submitOrder, which reads
				// it as an int.
				String code = "0", msg = "";
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.isNull("a")) {
						code = "0";
					} else {
						code = jo.getString("a");
					}
					if (jo.isNull("b")) {
						msg = "";
					} else {
						msg = jo.getString("b");
					}
					// On success the spinner becomes the arrived icon and the text says the
					// payment should arrive within one to three minutes; any other code shows the
					// message "b" and the failure state.
					if (code.equals("1")) { // 支付提交成功
						daoZhangIcon.clearAnimation();
						daoZhangIcon.setImageResource(R.drawable.pay_daozhang);
						String str = cardPayTxt.getText().toString();
                        str =str.split("￥")[1];
						payResultTxt.setText("支付提交成功(预计1-3分钟到账)");
						
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						showSubmitFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showSubmitFailed();
				}

			}
		}.execute();
		} else {
			showSubmitFailed();
		}
	}

	

}
