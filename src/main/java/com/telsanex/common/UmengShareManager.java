/*
 * Shows a share board for two WeChat targets and reports the outcome to Lua. init stores the
 * activity and the share API. onHandleMessage takes code 11000 with a text|title|url string;
 * showShare opens the board on the UI thread, and the platform the user picks receives a second
 * ShareAction with a fixed drawable image. The one listener shows a toast and sends 0, -1 or 1 to
 * Lua under the same code 11000.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟分享管理器
 * 
 * 
 */
public class UmengShareManager {
	// =====================================变量定义=====================================
	private static final String TAG = "GamePushActivity";

	/** sdk对象 */
	public static UMShareAPI mShareAPI;
	/** 当前Activity */
	public static Activity mActivity;
	/** 分享平台 */
	private static final SHARE_MEDIA[] allShareList = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE };

	// =====================================Public函数定义=====================================

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 * @param context
	 */
	public static void init(Activity activity, Context context) {
		mActivity = activity;
		// mShareAPI is stored but is not used by the sharing path in this class.
		mShareAPI = UMShareAPI.get(context);
	}

	/**
	 * 处理SDK消息
	 * 
	 * @param msg
	 */
	public static void onHandleMessage(Message msg) {
		switch (msg.what) {
		// 11000 is both the request code from Lua and the event type of the reply in
		// shareEventToLua.
		case 11000:
			share(msg.obj.toString());
			break;
		default:
			break;
		}
	}

	private static void share(String msg) {
		LogManager.d("umeng", "share-----" + msg);
		// Order is content|title|url, so the first field is the body text, not the title. Fewer
		// than three fields means no share board.
		String[] array = msg.split("\\|");
		if (array.length >= 3) {
			showShare(array[0], array[1], array[2], R.drawable.actionbar_btn_press_sel);
		}
	}

	/**
	 * 分享事件
	 * 
	 * @param result
	 */
	private static void shareEventToLua(int result) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			utility.nativeSetEventToLua(String.valueOf(11000), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void showShare(final String shareContent, final String shareTitle, final String shareUrl,
			final int shareImageDrawable) {
		// The share board is UI, so it is built inside runOnUiThread on the stored activity;
		// mActivity must be set by init first.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
		// The board only lists WEIXIN and WEIXIN_CIRCLE; choosing one starts the actual share in
		// onclick.
		new ShareAction(mActivity).setDisplayList(allShareList).setListenerList(umShareListener, umShareListener)
				.setShareboardclickCallback(new ShareBoardlistener() {

					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						Log.d(TAG, "share_media:" + share_media);
						UMImage image = new UMImage(mActivity, shareImageDrawable);
						new ShareAction(mActivity).setPlatform(share_media).setCallback(umShareListener)
								.withTitle(shareTitle).withText(shareContent).withTargetUrl(shareUrl).withMedia(image)
								.share();
					}
				}).open();
		}});
	}

	/**
	 * Umeng分享事件监听
	 */
	private static UMShareListener umShareListener = new UMShareListener() {
		// Success sends 0, error -1 and cancel 1; each also shows a toast naming the platform.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mActivity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			shareEventToLua(0);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mActivity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			shareEventToLua(-1);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			shareEventToLua(1);
		}
	};
}
