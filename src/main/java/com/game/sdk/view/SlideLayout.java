/*
 * Lays out adapter-built child views in one row and, when it holds exactly two children, swaps
 * which one is visible with a pair of slide animations. setAdapter registers an observer so every
 * data change runs resetData, which rebuilds all children from the adapter and asks for a new
 * measure and layout pass. onMeasure takes the full width it is given and the height of the
 * tallest visible child plus vertical padding. onLayout then places the visible children left to
 * right from the left padding edge. hide and setCurrentFlag share one convention: 1 means the
 * first child is shown and 0 the second, so the value hide returns can be passed back to
 * setCurrentFlag.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

//使用内部的类slideLayout 只管理自己内部数据操作

public class SlideLayout extends ViewGroup {
	private BaseAdapter mAdapter;
	private DataSetObserver mObserver;
	/**
	 * Largest measured child width seen across measure passes; onMeasure only ever raises it.
	 */
	private int itemWidth = 0;
	/**
	 * Animation ids looked up by name in the constructor; upToDown plays on the child being shown
	 * and upToDown2 on the child being hidden.
	 */
	private int upToDown;
	private int upToDown2;

	/**
	 * Returns the flag for the new state: 0 when the second child is now shown, 1 when the first
	 * is. With any other child count it only makes the first child visible, if there is one, and
	 * returns 1. A first child that is INVISIBLE also falls through to 1 with nothing changed.
	 */
	public int hide() {
		if (getChildCount() == 2) {
			if (getChildAt(0).getVisibility() == View.VISIBLE) {// 0-VISIBLE
																// 1-GONE
				getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown2));
				getChildAt(0).setVisibility(View.GONE);
				getChildAt(1).setVisibility(View.VISIBLE);
				getChildAt(1).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown));
				return 0;
			} else if (getChildAt(0).getVisibility() == View.GONE) {// 0-GONE
																	// 1-VISIBLE
				getChildAt(0).setVisibility(View.VISIBLE);
				getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown));
				getChildAt(1).setVisibility(View.GONE);
				getChildAt(1).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown2));
				Log.v("currentX hide() ", "0-VISIBLE 1-GONE");
				return 1;
			}
		} else if (getChildCount() > 0) {
			getChildAt(0).setVisibility(View.VISIBLE);
		}
		return 1;
	}

	/**
	 * 设置当前控件位置
	 * 
	 * @param flag 1 显示第一个子控件，0 显示第二个子控件
	 */
	public void setCurrentFlag(int flag) {
		// Does nothing unless there are exactly two children, and a flag other than 0 or 1 is
		// ignored; both children animate even when the requested child was already showing.
		if (getChildCount() == 2) {
			if (flag == 1) {// 0-VISIBLE 1-GONE
				getChildAt(0).setVisibility(View.VISIBLE);
				getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown));
				getChildAt(1).setVisibility(View.GONE);
				getChildAt(1).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown2));
			} else if (flag == 0) {// 0-GONE 1-VISIBLE
				getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown2));
				getChildAt(0).setVisibility(View.GONE);
				getChildAt(1).setVisibility(View.VISIBLE);
				getChildAt(1).startAnimation(
						AnimationUtils.loadAnimation(getContext(), upToDown));
			}
		}
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getIdentifier resolves each anim resource by name in the app's package and yields 0 when
		// no resource of that name exists.
		upToDown = context.getResources().getIdentifier("up_to_down", "anim",
				context.getPackageName());
		upToDown2 = context.getResources().getIdentifier("up_to_down2", "anim",
				context.getPackageName());

	}

	@SuppressLint("Assert")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// The check has effect only when Java assertions are enabled; otherwise measuring goes on
		// with whatever size the spec carries.
		assert (widthMode != MeasureSpec.UNSPECIFIED);

		final int width = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();
		final int count = getChildCount();
		int line_height = 0;

		int xpos = getPaddingLeft();

		int childHeightMeasureSpec;
		// Children get an AT_MOST limit of the inner height only when the parent passes AT_MOST;
		// an EXACTLY or UNSPECIFIED height lets each child choose its own height.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST);
		} else {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Each child may take at most the inner width; for example, a 400 px spec with 10
				// px padding on each side lets a child be up to 380 px wide.
				child.measure(MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.AT_MOST), childHeightMeasureSpec);
				final int childw = child.getMeasuredWidth();
				line_height = Math.max(line_height, child.getMeasuredHeight());
				itemWidth = Math.max(itemWidth, childw);
				if (xpos + childw > width) {
					// 超出宽度时换行
					xpos = getPaddingLeft();
				}
				xpos += childw;
			}
		}
		// Height is the tallest visible child's plus the padding; a wrap adds no extra row.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), line_height + getPaddingTop()
				+ getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		Log.v("currentX", "count=" + count);

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();

				// Every visible child shares the same top edge and follows the previous one
				// directly, with no wrapping; in the two-child toggle only one is visible, so it
				// sits at the left padding edge.
				child.layout(xpos, ypos, xpos + childw, ypos + childh);
				xpos += childw;

				Log.v("currentX", xpos + " " + ypos + " " + (xpos + childw)
						+ " " + (ypos + childh));
			}
			if (child.getVisibility() == View.GONE)
				Log.v("currentX" + "--" + i, "GONE");
			else
				Log.v("currentX" + "--" + i, "Visible");
		}
		Log.v("currentX", "0000");
	}

	public void setAdapter(BaseAdapter adapter) {
		// A null adapter is ignored and the current children stay. A replaced adapter no longer
		// rebuilds this view.
		if (adapter != null) {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mObserver);
			}
			// A fresh observer is made for each adapter, and its onChanged rebuilds every child
			// through resetData whenever the adapter reports a change.
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					resetData();
				}
			};
			adapter.registerDataSetObserver(mObserver);
			mAdapter = adapter;
			resetData();
		}
	}

	List<View> childs = new ArrayList<View>();

	/**
	 * Needs mAdapter to be set, which setAdapter does before its first call; all old children are
	 * removed before the adapter's views are added in position order.
	 */
	private void resetData() {
		removeAllViews();
		childs.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = null;
			if (childs.size() > i) {
				child = childs.get(i);
			}
			View view = mAdapter.getView(i, child, this);
			// addView throws if a view still has a parent, so a view the adapter hands back from
			// another ViewGroup is detached first.
			ViewParent p = view.getParent();
			if (p instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) p;
				g.removeView(view);
			}
			addView(view);
		}
		// Triggers onMeasure and onLayout again so the new children get sized and placed.
		requestLayout();
	}
}
