/*
 * Lazy singleton of FloatMenu using the float_left layout, the _left id suffix and right-top
 * gravity. setShowing mirrors its state into the static isShowing flag.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;

/**
 * 悬浮球停靠右边时在其左侧展开的菜单
 */
public class FloatLeftView extends FloatMenu {
	public static boolean isShowing = false;
	private static FloatLeftView instance;

	private FloatLeftView(Context context) {
		super(context, "float_left", "_left", "messageLeftTishiIcon", Gravity.RIGHT | Gravity.TOP);
	}

	/**
	 * The first caller's context is kept for the singleton's life; contexts passed later are
	 * ignored.
	 */
	public static synchronized FloatLeftView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatLeftView(context);
		}
		return instance;
	}

	@Override
	void setShowing(boolean showing) {
		isShowing = showing;
	}
}
