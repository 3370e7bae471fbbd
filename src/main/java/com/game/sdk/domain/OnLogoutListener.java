/*
 * Callback with no arguments, so implementations get no reason or user details.
 */
package com.game.sdk.domain;

/**
 * 退出游戏回调
 */
public interface OnLogoutListener {
	void logoutEvent();
}
