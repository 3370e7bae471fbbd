/*
 * Lets a pulling container ask its child whether it has reached either end.
 */
package com.game.sdk.view;

/**
 * SpringLayout 的第一个子控件：是否已到可以向两端拉动的位置
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
