/*
 * Listens for the broadcast whose action equals Constant.TOKENACTION and starts TokenService,
 * forwarding that broadcast's tokentype extra.
 */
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
			Intent serviceIntent = new Intent();
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceIntent.setClass(context, TokenService.class);
			// The extra is copied as it is; if the broadcast lacks it, the service receives a null
			// tokentype.
			serviceIntent.putExtra("tokentype", intent.getStringExtra("tokentype"));
			context.startService(serviceIntent);
			Log.d("receive", "token广播");
		}

	}
}
