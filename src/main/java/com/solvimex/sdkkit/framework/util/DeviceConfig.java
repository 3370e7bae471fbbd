/*
 * Two shared strings that ParamSerializer sends as "device" and "system" with every request; both
 * stay empty until assigned.
 */
package com.solvimex.sdkkit.framework.util;

/**
 * 随每个请求提交的设备信息
 */
public final class DeviceConfig {
	public static String primaryInfo = "";
	public static String secondaryInfo = "";
}
