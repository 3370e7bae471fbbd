/*
 * Inflates slide_view_layout into itself, loads a list of strings on a background thread and gives
 * it to the inner SlideLayout through a SlideApdate adapter. Once more than one entry has loaded,
 * a click on the slideViewLayout container toggles SlideLayout's two children, and the resulting
 * flag is stored in the static currentFlag, which setCurrentFlag also writes.
 */
package com.game.sdk.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sdk.adapter.SlideApdate;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;

import java.util.ArrayList;

public class SlideView extends LinearLayout {
	private Context mContext;
	private LinearLayout slideViewLayout;
	private SlideLayout slideLayout;
	private ImageView arrowIcon;
	private SlideApdate apdate;

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Static, so it is shared by every SlideView; it uses SlideLayout's convention of 1 for the
	 * first child shown and 0 for the second.
	 */
	public static int currentFlag = 0;

	public void setCurrentFlag(int flag) {
		currentFlag = flag;
		slideLayout.setCurrentFlag(currentFlag);
	}

	public SlideLayout getSlideLayout() {
		return slideLayout;
	}

	public void setSlideLayout(SlideLayout slideLayout) {
		this.slideLayout = slideLayout;
	}

	private void init(Context context) {
		mContext = context;

		// Passing this as the root attaches the inflated layout directly to this view, so the
		// lookups below search inside it.
		View view = LayoutInflater.from(context).inflate(
				mContext.getResources().getIdentifier("slide_view_layout",
						"layout", mContext.getPackageName()), this);

		slideViewLayout = (LinearLayout) view
				.findViewById(mContext.getResources().getIdentifier(
						"slideViewLayout", "id", mContext.getPackageName()));

		arrowIcon = (ImageView) view.findViewById(mContext.getResources()
				.getIdentifier("arrowIcon", "id", mContext.getPackageName()));
		arrowIcon.setTag("down");
		slideLayout = (SlideLayout) view.findViewById(mContext.getResources()
				.getIdentifier("slideLayout", "id", mContext.getPackageName()));
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				DialogUtil.showDialog(mContext, "正在加载...");
				ArrayList<String> list = GetDataImpl.getInstance(mContext)
						.loginType();
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<String> t) {
				// Runs on the main thread after loading. An empty list leaves the slide layout
				// without an adapter, and a single entry hides the arrow because there is nothing
				// to switch to.
				if (t.size() > 0) {
					if (t.size() == 1) {
						arrowIcon.setVisibility(View.GONE);
					}
					apdate = new SlideApdate(mContext, t);
					slideLayout.setAdapter(apdate);
				}
				DialogUtil.dismissDialog();
			}
		}.execute();

		slideViewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 数据未加载完成或为空时不切换
				if (apdate != null && apdate.getCount() > 1) {
					currentFlag = slideLayout.hide();
					Log.v("login currentFlag__", currentFlag + "");
				}
			}
		});
	}
}
