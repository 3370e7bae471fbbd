/*
 * Single-choice list of card types on PickAdapter that starts with position 0 marked. On each tap
 * it hands the tapped type's index and amounts to the listener.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.View;

import com.game.sdk.domain.CardCode;
import com.game.sdk.view.CardVauleSetListener;

import java.util.ArrayList;

/**
 * 卡种列表（card_item_layout），开始时选中第一种；选中卡种后把它的面额交给监听器
 */
public class CardTypeAdapter extends PickAdapter<CardCode.CardType> {
	/**
	 * Newest instance, read by the static getHoldView.
	 */
	private static CardTypeAdapter current;
	private CardVauleSetListener listener;

	public CardTypeAdapter(Context context, ArrayList<CardCode.CardType> cardTypes, CardVauleSetListener listener) {
		super(context, cardTypes, 0, "card_item_layout", "cardTypeTxt", "cardTypeIcon");
		this.listener = listener;
		current = this;
	}

	public static View getHoldView() {
		return current == null ? null : current.holdView;
	}

	@Override
	protected String text(int position) {
		return items.get(position).name;
	}

	/**
	 * Called only on a tap, not for the initial mark at position 0, so the listener hears nothing
	 * until the user taps.
	 */
	@Override
	protected void onPick(int position) {
		listener.cardTypeValue(position, items.get(position).values);
	}
}
