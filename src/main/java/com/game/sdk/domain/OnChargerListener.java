package com.game.sdk.domain;

/**
 * 充值结果回调（PayDialog.Chargerlistener 的类型）
 */
public interface OnChargerListener {
}
