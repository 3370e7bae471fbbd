/*
 * Single-choice list of recharge amounts built on PickAdapter. It shows each amount with a 元
 * suffix and starts with nothing picked (held position -1).
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 充值面额列表（charge_item_layout），显示为“面额元”
 */
public class AotoLineAdapter extends PickAdapter<String> {
	/**
	 * The last adapter built, so getHoldView reads the newest list's picked view.
	 */
	private static AotoLineAdapter current;

	public AotoLineAdapter(Context context, ArrayList<String> priceLists) {
		super(context, priceLists, -1, "charge_item_layout", "chargeValueTxt", "chargeValueIcon");
		current = this;
	}

	/**
	 * @return 选中的面额的视图，未选时为 null
	 */
	public static View getHoldView() {
		return current == null ? null : current.holdView;
	}

	/**
	 * Replacing the list also drops the pick so no stale view or index survives; for example, a
	 * held position of 2 becomes -1.
	 */
	public void setPriceLists(ArrayList<String> priceLists) {
		items = priceLists;
		holdView = null;
		heldPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	protected String text(int position) {
		return items.get(position) + "元";
	}
}
