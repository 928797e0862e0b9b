/*
 * Listens for broadcasts and starts the DataService background service only when the action equals
 * Constant.DATAACTION; other actions are ignored.
 */
package com.zentalin.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentalin.sdk.tool.Constant;

/**
 * 数据收发广播类。
 */
public class DataReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Constant.DATAACTION)) {
			Intent serviceIntent = new Intent();
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// An explicit class target sends the intent straight to DataService, with no intent
			// filter matching needed.
			serviceIntent.setClass(context, DataService.class);
			// 收到广播后启动数据收发后台服务
			context.startService(serviceIntent);
		}
	}
}
