/*
 * Passed by LoginDialog to OnLoginListener.loginError; code 0 means no reply arrived.
 */
package com.game.sdk.domain;

/**
 * 登录失败信息
 */
public class LoginErrorMsg {
	public int code;
	public String msg;
}
