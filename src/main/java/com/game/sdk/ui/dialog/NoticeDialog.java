/*
 * Dialog that loads the given URL into its noticeWebView and closes when the user touches outside
 * it.
 */
package com.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.game.sdk.util.MResource;

/**
 * 公告对话框：显示服务器公告页
 */
public class NoticeDialog extends Dialog {

	public NoticeDialog(Context context, int theme, String url) {
		super(context, theme);
		setContentView(MResource.getIdByName(context, "layout", "notice_layout"));
		setCanceledOnTouchOutside(true);
		WebView webView = (WebView) findViewById(MResource.getIdByName(context, "id", "noticeWebView"));
		webView.loadUrl(url);
	}
}
