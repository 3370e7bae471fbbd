/*
 * Methods through which SDKKit reports each operation's outcome to the game, each with a status
 * and a message.
 */
package com.solvimex.sdkkit.framework.mw.openapi.callback;

/**
 * 游戏接收 SDKKit 结果的回调；各状态 1 为成功
 */
public interface HJRSDKKitPlateformCallBack {
	/**
	 * Status is the server's code, or 0 when no reply came back.
	 */
	void initCallBack(int status, String message);

	/**
	 * @param isSwitchAccount 与上次登录的账号不同
	 */
	void loginCallBack(String session, String userName, String accessToken, String uid,
			boolean isSwitchAccount, int status, String message);

	void logoutCallBack(int status, String message);

	/**
	 * appOrderId is the order id the game passed to pay.
	 */
	void payCallBack(String appOrderId, int status, String message);

	void getOrderResultCallBack(String appOrderId, int status, String message);

	void exitGameCallBack(int status, String message);

	void pushReceiveCallBack(int status, String message);
}
