/*
 * Horizontal RecyclerView that tells a pulling container it may be pulled right once it cannot
 * scroll back toward the start, and pulled left once it cannot scroll further toward the end.
 */
package com.game.sdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可在 SpringLayout 中拉动的横向列表：滚到开头时可向右拉，滚到末尾时可向左拉
 */
public class PullRecyclerView extends RecyclerView implements Pullable {

	public PullRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// -1 asks about scrolling toward the start; when the content does not fill the view it
		// cannot scroll either way, so both pulls are allowed.
		return !canScrollHorizontally(-1);
	}

	@Override
	public boolean canPullUp() {
		return !canScrollHorizontally(1);
	}
}
