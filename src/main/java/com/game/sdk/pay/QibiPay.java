/*
 * Charges the player's in-game currency balance for a purchase, instead of using a third-party
 * payment. Creating the object reads the order from the Bundle and at once starts a background
 * request through GetDataImpl.changeTTB. When the request returns on the UI thread, the loading
 * dialog is closed and the PayDialog payment listener gets a success or error object. A message
 * dialog is then shown, the PayDialog result listener is told the flow ended, and TTWAppService is
 * started again.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.dialog.PayDialog;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;

//手机游戏币 充值
public class QibiPay {

	private Context mContext = null;
	private Bundle bundle = null;
	
	private String roleid;
	private String serverid;
	private int charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	
	private Dialog dialog;
	
	/**
	 * Creating the object starts the whole payment, so the bundle must be non-null and already
	 * hold the order keys.
	 */
	public QibiPay(Context context,Bundle bundle){
		this.mContext = context;
		this.bundle = bundle;
		initData(this.bundle);
	}

	private void initData(Bundle bundle) {
		this.roleid = bundle.getString("roleid");
		this.serverid = bundle.getString("serverid");
		// The amount sent and reported is the bundle's money times TTWAppService.ttbrate. For
		// example, money 6 with a rate of 10 gives 60. A missing "money" key gives 0.
		this.charge_money = bundle.getInt("money",0)*TTWAppService.ttbrate;
		this.productname = bundle.getString("productname");
		this.productdesc = bundle.getString("productdesc");
		this.fcallbackurl = bundle.getString("fcallbackurl");
		this.attach=bundle.getString("attach");
		pay();
	}

	private void pay() {
		DialogUtil.showDialog(mContext, "正在充值中...");
		AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode result = GetDataImpl.getInstance(mContext).changeTTB(
						"ptb", charge_money, TTWAppService.dm.imeil, TTWAppService.appid, TTWAppService.agentid,
						TTWAppService.userinfo.username, roleid, serverid, TTWAppService.gameid, productname,
						productdesc, attach, fcallbackurl);
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// Any exception from closing the dialog is caught, so the listeners below are
				// still called.
				try {
					DialogUtil.dismissDialog();				
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code 1 counts as success. A null result from a failed request takes the
				// error branch, as does any other code.
				if(result != null && result.code == 1){

					showDialog("使用奇币充值成功！谢谢您的支持！");
					final PaymentCallbackInfo pci = new PaymentCallbackInfo();
					pci.money = charge_money;
					pci.msg = "奇币充值成功";
					PayDialog.paymentListener.paymentSuccess(pci);
				}else{
					final PaymentErrorMsg pem = new PaymentErrorMsg();
					pem.code = 0;
					pem.money = charge_money;
					pem.msg = "奇币充值失败";

					PayDialog.paymentListener.paymentError(pem);
					
					showDialog("充值可能失败！请联系客服\n QQ:"+TTWAppService.service_qq+" \n Tel:"+TTWAppService.service_tel);
				}	
				// Runs after either branch, so callers get one end-of-flow notice whatever the
				// outcome.
				PayDialog.onPayResultListener.payResult();
				
				// Restarts the SDK service with a "login_success" extra once the attempt ends.
				Intent app_intent = new Intent(mContext, TTWAppService.class);
				app_intent.putExtra("login_success", "login_success");
				mContext.startService(app_intent);
			}
		};
		task.execute();
	}
	
	private void showDialog(String msg) {
		// Reuses the customer-service layout. The tip, phone and order-id views are hidden, and
		// the message goes into the tv_qq view.
		dialog = new Dialog(mContext, MResource.getIdByName(mContext, "style", "customDialog"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "ttw_tell_service"), null);
		view.findViewById(MResource.getIdByName(mContext, "id", "tv_tip")).setVisibility(View.GONE);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "tv_qq"))).setText(msg);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "tv_tel"))).setVisibility(View.GONE);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title"))).setVisibility(View.GONE);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title1"))).setVisibility(View.GONE);
		// Cancel and outside touch are turned off, so this button is the only way to close the
		// dialog. Setting the field to null lets a later showDialog build a new dialog.
		view.findViewById(MResource.getIdByName(mContext, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing())
					dialog.dismiss();
				dialog = null;
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
}
