/*
 * Confirms quitting the game: the exit button notifies the caller's OnLogoutListener, calls
 * recycle on the SDK manager and then ends the process, while the continue button just dismisses
 * the dialog.
 */
package com.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLogoutListener;

/**
 * 退出提示框
 */
public class LogoutDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private OnLogoutListener onLogoutListener;
	private View exitBtn;
	private View continueBtn;

	public LogoutDialog(Context context, int theme, OnLogoutListener onlogoutlistener) {
		super(context, theme);
		init(context, onlogoutlistener);
	}

	private void init(Context ctx, OnLogoutListener onlogoutlistener) {
		this.mContext = ctx;
		onLogoutListener = onlogoutlistener;
		Resources r = ctx.getResources();
		// The layout and buttons are resolved by name in the host package.
		int layout_id = r.getIdentifier("dialog_logout", "layout", ctx.getPackageName());
		this.setContentView(layout_id);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		initWidget();
	}

	private void initWidget() {
		exitBtn = findViewById(getContext().getResources().getIdentifier("exitBtn", "id", getContext().getPackageName()));
		continueBtn = findViewById(getContext().getResources().getIdentifier("continueBtn", "id", getContext().getPackageName()));
		exitBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == exitBtn.getId()) {
			// The listener runs and the SDK is recycled before System.exit, because nothing after
			// that call executes.
			onLogoutListener.logoutEvent();
			TTWSDKManager.getInstance(mContext).recycle();
			System.exit(0);
		} else if (v.getId() == continueBtn.getId()) {
			this.dismiss();
		}
	}
}
