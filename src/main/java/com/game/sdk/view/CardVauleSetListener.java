/*
 * Callback that receives a picked card type's position and its face values.
 */
package com.game.sdk.view;

import java.util.ArrayList;

/**
 * 选中卡种后收到它的面额
 */
public interface CardVauleSetListener {
	void cardTypeValue(int pos, ArrayList<String> cardValue);
}
