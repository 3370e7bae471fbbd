/*
 * Implemented by the game; LoginDialog calls exactly one of these per submitted request.
 */
package com.game.sdk.domain;

/**
 * 登录结果回调
 */
public interface OnLoginListener {
	void loginSuccess(LogincallBack logincallBack);

	void loginError(LoginErrorMsg errorMsg);
}
