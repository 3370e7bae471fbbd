/*
 * Adapter for login types: each string becomes one item_layout row. Only position 0 is visible at
 * first, so the list shows one type while the others are inflated but hidden. A reader such as
 * LoginDialog.loginType can take the visible child as the current type.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sdk.util.MResource;

import java.util.ArrayList;

/**
 * 登录方式列表：每种一项，开始时只显示第一项（SlideLayout 在两项间切换）
 */
public class SlideApdate extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> types;

	public SlideApdate(Context context, ArrayList<String> types) {
		mContext = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "item_layout"), parent, false);
		((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "itemTxt"))).setText(types.get(position));
		// Hidden rows still exist, so code that switches visibility can show another type without
		// rebinding.
		view.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}
