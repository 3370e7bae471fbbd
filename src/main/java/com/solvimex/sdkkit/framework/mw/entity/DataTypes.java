/*
 * Integer codes for the kind of data the game reports; DATA_PAY is the only code that onDatas
 * treats differently.
 */
package com.solvimex.sdkkit.framework.mw.entity;

/**
 * Collections.onDatas 上报的数据类型
 */
public final class DataTypes {
	public static final int DATA_ENTER_GAME = 1;
	public static final int DATA_CREATE_ROLE = 2;
	public static final int DATA_ROLE_UPGRADE = 3;
	public static final int DATA_PAY = 4;
}
