package com.game.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.game.sdk.TTWSDKManager;
import com.telsanex.common.KuaifaSDKManager;
import com.telsanex.common.UmengShareManager;
import com.telsanex.common.utility;

/**
 * The host game's part and no more: loads the engine's native side, hands the activity, its context
 * and a handler to the Lua bridge, starts the kit and the share manager, and passes activity results on
 * to the channel SDK.
 */
public class HostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("engine");
		utility.activity = this;
		utility.ctx = this;
		utility.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				KuaifaSDKManager.onHandleMessage(msg);
				UmengShareManager.onHandleMessage(msg);
				utility.onHandleMessage(msg);
			}
		};
		KuaifaSDKManager.init(this, this);
		UmengShareManager.init(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TTWSDKManager.getInstance(this).onActivityResultListener(requestCode, resultCode, data);
	}
}
