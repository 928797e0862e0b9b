package com.zentalin.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentalin.sdk.tool.Constant;

public class TokenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Constant.TOKENACTION)) {
			Intent intent2 = new Intent();
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setClass(context, TokenService.class);
			intent2.putExtra("tokentype", intent.getStringExtra("tokentype"));
			context.startService(intent2);
			Log.d("receive", "token广播");
		}

	}
}
