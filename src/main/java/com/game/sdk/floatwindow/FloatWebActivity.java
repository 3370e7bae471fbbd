/*
 * Activity for a float menu page. It sets the title from the title extra, loads the url extra into
 * a WebView, and finishes when the cancel button is pressed.
 */
package com.game.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.util.MResource;

/**
 * 悬浮菜单打开的网页：extras 中 url 为地址，title 为标题
 */
public class FloatWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "sdk_float_web"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title")))
				.setText(getIntent().getStringExtra("title"));
		findViewById(MResource.getIdByName(this, "id", "iv_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
