/*
 * Filled by GetDataImpl.getCardStrSingleValue. On failure the type list stays empty and msg holds
 * the reason.
 */
package com.game.sdk.domain;

import java.util.ArrayList;

/**
 * 服务器支持的卡种及其面额
 */
public class CardCode {
	public int code;
	public String msg;
	public ArrayList<CardType> cardTypeList = new ArrayList<CardType>();

	public static class CardType {
		public int id;
		public String name;
		public ArrayList<String> values = new ArrayList<String>();
		public String rate;
		public String snRule;
		public String pwdRule;

		/**
		 * Returns the name so that widgets which call toString show it.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
