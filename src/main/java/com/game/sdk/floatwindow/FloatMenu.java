/*
 * Menu window beside the docked float ball: it inflates a layout, wires five items to one click
 * handler, and adds or removes itself through the WindowManager. showView sets the message mark
 * from TTWSDKManager.hasMessage and places the window at the float's width horizontally and the
 * float's y. It then reports showing through setShowing, and hideView reverses this. Each item
 * opens a server page in the float's web view through openPage.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Util;

/**
 * 停靠的悬浮球旁的菜单：用户、礼包、活动、客服、消息，各项打开服务器上的页面。
 * 有新消息时消息项显示提示标记。
 */
public abstract class FloatMenu implements View.OnClickListener {
	/**
	 * Each page name is used in the item id, the page URL and the title key. For example, gift
	 * gives id float_item_gift_lay plus the suffix, URL page/gift and string btn_gift.
	 */
	private static final String[] PAGES = { "user", "gift", "libao", "server", "message" };
	protected Context mContext;
	private WindowManager windowManager;
	private View menuView;
	private View messageMark;
	private String suffix;
	private int gravity;

	FloatMenu(Context context, String layout, String suffix, String messageMark, int gravity) {
		mContext = context;
		this.suffix = suffix;
		this.gravity = gravity;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		menuView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", layout), null);
		this.messageMark = menuView.findViewById(MResource.getIdByName(context, "id", messageMark));
		for (String page : PAGES) {
			itemView(page).setOnClickListener(this);
		}
	}

	/**
	 * Lets each subclass keep its own static showing flag.
	 */
	abstract void setShowing(boolean showing);

	private View itemView(String page) {
		return menuView.findViewById(MResource.getIdByName(mContext, "id", "float_item_" + page + "_lay" + suffix));
	}

	public void showView() {
		messageMark.setVisibility(TTWSDKManager.hasMessage ? View.VISIBLE : View.GONE);
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = gravity;
		// x is an offset from the gravity edge, so the menu sits just past the float ball's width.
		params.x = FloatView.floatLayoutWidth;
		params.y = FloatView.wmParams.y;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		// Adding an already attached view fails, so showView must not run twice without hideView;
		// the subclasses' isShowing flags let callers check.
		windowManager.addView(menuView, params);
		setShowing(true);
	}

	public void hideView() {
		// Removing a view that is not attached fails, so call this only while the menu is showing.
		windowManager.removeView(menuView);
		setShowing(false);
	}

	@Override
	public void onClick(View v) {
		for (String page : PAGES) {
			// Compares the clicked view with the view found by id for each page; a view matches at
			// most one page.
			if (v == itemView(page)) {
				openPage(mContext, page);
			}
		}
	}

	/**
	 * 打开菜单中的页面，标题为 btn_页面名；消息页打开服务器最近给的地址：有新消息时为该消息，否则为消息列表
	 */
	public static void openPage(Context context, String page) {
		String url = Util.getMetaData(context, "TTW_SERVER_URL") + "page/" + page;
		if ("message".equals(page)) {
			// The message page ignores the built URL and uses TTWSDKManager.messageUrl instead.
			url = TTWSDKManager.messageUrl;
		}
		FloatView floatView = FloatView.getInstance(context);
		floatView.web(context.getString(MResource.getIdByName(context, "string", "btn_" + page)), floatView.url(url));
	}
}
