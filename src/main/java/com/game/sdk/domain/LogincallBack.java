/*
 * Passed to OnLoginListener.loginSuccess; token is the msg field of the server's reply.
 */
package com.game.sdk.domain;

/**
 * 登录成功信息：用户名和服务器发放的登录令牌
 */
public class LogincallBack {
	public String username;
	public String token;
}
