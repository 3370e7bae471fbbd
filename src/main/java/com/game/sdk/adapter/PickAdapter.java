/*
 * Base for single-choice lists: subclasses supply the item text and can react to a tap. This class
 * inflates a row per call, hides its mark, and marks the row at heldPosition. A tap records the
 * position, moves the mark from holdView to the tapped row, and then calls onPick. Layout and view
 * ids are resolved by name through MResource, so subclasses pass names rather than resource ids.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sdk.util.MResource;

import java.util.List;

/**
 * 单选列表：每项一段文字和一个选中标记，点中的项为 holdView
 */
abstract class PickAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> items;
	/**
	 * The row view currently showing the mark; null before any row is marked.
	 */
	protected View holdView;
	/**
	 * -1 means nothing is picked, since no position matches it.
	 */
	protected int heldPosition;
	private final String layout, textId, markId;

	PickAdapter(Context context, List<T> items, int heldPosition, String layout, String textId, String markId) {
		mContext = context;
		this.items = items;
		this.heldPosition = heldPosition;
		this.layout = layout;
		this.textId = textId;
		this.markId = markId;
	}

	protected abstract String text(int position);

	protected void onPick(int position) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a fresh row; re-marking the held row
		// below moves holdView to the new view.
		View view = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", layout), parent, false);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", textId))).setText(text(position));
		mark(view, View.GONE);
		if (position == heldPosition) {
			pick(view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				heldPosition = position;
				pick(v);
				onPick(position);
			}
		});
		return view;
	}

	/**
	 * Only one mark is visible at a time: the old holdView is hidden before the new view is
	 * marked.
	 */
	private void pick(View view) {
		if (holdView != null) {
			mark(holdView, View.GONE);
		}
		holdView = view;
		mark(view, View.VISIBLE);
	}

	private void mark(View view, int visibility) {
		view.findViewById(MResource.getIdByName(mContext, "id", markId)).setVisibility(visibility);
	}
}
