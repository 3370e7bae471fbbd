/*
 * Server base address and endpoint names for SDKKit requests; initHJRPlateform overwrites the
 * address at start-up.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

/**
 * SDKKit 服务器的地址（清单设置 SDKKIT_SERVER_URL）和接口名
 */
public final class PluginConstants {
	/**
	 * Not final, because the address is assigned at run time from the manifest.
	 */
	public static String SERVER_URL = "";
	public static final String INIT_CGI = "init";
	public static final String LOGIN_CGI = "login";
	/** 角色数据和支付数据的上报 */
	public static final String DATA_CGI = "data";
}
