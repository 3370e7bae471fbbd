/*
 * Filled by GetDataImpl.appUpdateVersion; the string fields stay null when the reply has no data
 * object.
 */
package com.game.sdk.domain;

/**
 * 服务器提供的新版本信息
 */
public class AppDownLoad {
	public int code;
	public String versionId;
	public String isLast;
	public String urlStr;
	public String size;
}
