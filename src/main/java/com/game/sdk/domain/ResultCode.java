package com.game.sdk.domain;

/**
 * 服务器返回的结果码：a 为 code，b 为 msg
 */
public class ResultCode {
	public int code;
	public String msg;
}
