/*
 * Starts a bank-card payment through the Ipaynow plugin. The constructor reads the order from the
 * Bundle, fills the PreSignMessageUtil fields and sets a new order number. goToPay then turns
 * these into a pre-sign string and sends it, with the order, to the game server through
 * GetDataImpl.nowpayserver. The server returns a signature in result.msg, which is appended to the
 * string and passed to IpaynowPlugin.pay on the calling Activity. The progress dialog is handed to
 * the plugin, so it covers both the signing request and the plugin's loading.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.dialog.PayDialog;
import com.game.sdk.util.GetDataImpl;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.utils.PreSignMessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class UnionPay {
	
	 ///需先调用订单预签名接口，然后服务端给客户端返回签名数据信息
	
	private Context mContext = null;
	private Bundle bundle = null;
	
	private String roleid;
	private String serverid;
	private int charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	
	private PreSignMessageUtil preSign=new PreSignMessageUtil();
	/**
	 * This field is static, so every instance shares it and it holds whatever the latest goToPay
	 * generated. The background task and onPostExecute read it back.
	 */
	private  static String preSignStr=null;
	private String orderid;
	/**
	 * Static and shared, and replaced on each goToPay.
	 */
	static ProgressDialog progressDialog;
	
	public UnionPay(Context context,Bundle bundle){
		this.mContext = context;
		this.bundle = bundle;
		initData(this.bundle);
	}

	private void initData(Bundle bundle) {
		this.roleid = bundle.getString("roleid");
		this.serverid = bundle.getString("serverid");
		this.charge_money = bundle.getInt("money",0);
		this.productname = bundle.getString("productname");
		this.productdesc = bundle.getString("productdesc");
		this.fcallbackurl = bundle.getString("fcallbackurl");
		this.attach=bundle.getString("attach");
		pay();
	}

	/**
	 * Order matters here. The fields and the order number must be set before goToPay, because
	 * generatePreSignMessage reads every preSign field at that point.
	 */
	public void pay(){
		// 订单预签名信息
		prePayMessage();
		// 获取唯一订单号
		orderid = getOutTradeNo();
		preSign.mhtOrderNo = orderid;
		goToPay("11");
		
	}
	
	private void prePayMessage() {
		preSign.appId="YOUR_IPAYNOW_APP_ID";
		preSign.mhtCharset="UTF-8";//参数编码字符集，固定填写为UTF-8
		preSign.mhtCurrencyType="156";//交易币种	156代表人民币，固定值
		// For example, money 6 becomes "600".
		preSign.mhtOrderAmt=Integer.toString(this.charge_money*100);//订单支付金额，单位:分
		preSign.mhtOrderDetail=this.productdesc;//订单详情
		preSign.mhtOrderName=this.productname; //订单名称
		preSign.mhtOrderStartTime=new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date());//时间格式:yyyyMMddHHmmss
		preSign.mhtOrderTimeOut="3600";//订单超时时间，以秒为单位
		preSign.mhtOrderType="01";//订单类型
		preSign.mhtReserved=this.attach; //商户保留域，用于透传自定义参数
		preSign.notifyUrl="http://pay.example/sdk/nowpay/api/notify.php";//接受支付结果的通知地址
	}
	
	private String getOutTradeNo() {
		// 生成订单随机数
		Random random = new Random();
		int x = random.nextInt(9999);
		// nextInt(9999) gives 0 to 9998, and the modulo plus 1000 maps that to 1000 to 9999. For
		// example, 42 becomes 1042 and 9500 becomes 1500. The suffix is therefore always four
		// digits after the millisecond timestamp.
		x = x % 9000 + 1000;
		return String.valueOf(System.currentTimeMillis()) + x;
	}
	
	private void goToPay(String flag){
		
		ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// The dialog is shown before the network check. That is why the offline branch only closes
		// it, with no message and no listener call.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("进度提示-商户提示框");
		progressDialog.setMessage("获取签名中...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		if(null != networkInfo && networkInfo.isConnected()){
			//设置支付渠道号
			preSign.payChannelType=flag;
			//将所有的支付参数集合生成预签名字符串
			preSignStr=preSign.generatePreSignMessage();
			
			AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					ResultCode result = null;
					try {
						// An exception here leaves result null, which onPostExecute reports with a
						// generic server-error toast.
						result = GetDataImpl.getInstance(mContext).nowpayserver("yinlianka", charge_money, TTWAppService.userinfo.username, roleid, serverid, TTWAppService.gameid,
								orderid, TTWAppService.dm.imeil, TTWAppService.appid, TTWAppService.agentid, productname, productdesc, fcallbackurl, attach, preSignStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(ResultCode result) {
					super.onPostExecute(result);

					if(result != null && result.code == 1){
						
						// The final string is the pre-sign string, then the server's signature,
						// then the sign type, in that order.
						String paywebSign = preSignStr + "&mhtSignature=" + result.msg + "&mhtSignType=MD5";
						Log.v("mhtSignature preSignStr", preSignStr);
						Log.v("mhtSignature", paywebSign);
						
						try {
							IpaynowPlugin.setPayLoading(progressDialog);
							// mContext must be an Activity. A failed cast or a plugin exception is
							// caught and only closes the dialog.
							IpaynowPlugin.pay((Activity)mContext, paywebSign);
							// Records in PayDialog that a plugin payment was launched.
							PayDialog.isnowpay = "1";
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}else{
						// Shows the server's own message when there is a result, and a generic
						// retry message when the result is null.
						progressDialog.dismiss();
						String msg = "";
						if(result == null){
							msg = "服务端异常请稍候重试！";
						}else{
							msg = result.msg;
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
			};
			task.execute();
		
		} else {
			progressDialog.dismiss();
		}
	}
}
