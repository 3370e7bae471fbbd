/*
 * Lazy singleton of FloatMenu using the float_right layout, no id suffix and left-top gravity.
 * setShowing mirrors its state into the static isShowing flag.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;

/**
 * 悬浮球停靠左边时在其右侧展开的菜单
 */
public class FloatRightView extends FloatMenu {
	public static boolean isShowing = false;
	private static FloatRightView instance;

	private FloatRightView(Context context) {
		super(context, "float_right", "", "messageTishiIcon", Gravity.LEFT | Gravity.TOP);
	}

	/**
	 * The first caller's context is kept for the singleton's life; contexts passed later are
	 * ignored.
	 */
	public static synchronized FloatRightView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatRightView(context);
		}
		return instance;
	}

	@Override
	void setShowing(boolean showing) {
		isShowing = showing;
	}
}
