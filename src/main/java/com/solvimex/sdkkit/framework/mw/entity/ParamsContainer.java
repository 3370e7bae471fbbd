/*
 * HashMap of named values from the game, with typed put and get helpers; for a missing key getInt
 * gives 0 and getString gives null.
 */
package com.solvimex.sdkkit.framework.mw.entity;

import java.util.HashMap;

/**
 * 游戏交给 SDKKit 的参数
 */
public class ParamsContainer extends HashMap<String, Object> {

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public int getInt(String key) {
		Object value = get(key);
		// A stored value that is not an Integer throws ClassCastException here.
		return value == null ? 0 : (Integer) value;
	}

	public String getString(String key) {
		Object value = get(key);
		// String.valueOf also reads a stored number as text, so 6 comes back as "6".
		return value == null ? null : String.valueOf(value);
	}
}
