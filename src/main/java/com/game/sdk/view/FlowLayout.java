/*
 * Places children left to right and starts a new line when the next child would pass the right
 * padding edge. onMeasure and onLayout both go through placeChildren, so the measured height is
 * the height the children actually take when laid out.
 */
package com.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 把适配器的各项按行排列，一行放不下时换行
 */
public class FlowLayout extends SlideLayout {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may be at most as wide as the space inside the padding; its height is left
		// unconstrained.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// The width is always the spec's size, whatever its mode; the height comes from a placing
		// pass that does not lay anything out.
		setMeasuredDimension(width, placeChildren(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Placing now uses the width the view was actually given.
		placeChildren(r - l, true);
	}

	/**
	 * @return 所有行的总高度
	 */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children that are GONE take no space and do not end a line.
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			// A line wraps only if it already holds something, so a child wider than the line sits
			// alone on its own line and no empty line appears. Example with 100 px inside the
			// padding and widths 60, 50 and 30: 60 goes at x 0, 50 would end at 110 and wraps, and
			// 30 fits after it at x 50.
			if (x + childWidth > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
			}
			x += childWidth;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Total height is the top of the last line plus that line's tallest child plus the bottom
		// padding.
		return y + lineHeight + getPaddingBottom();
	}
}
