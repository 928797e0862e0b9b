package com.zentalin.sdk.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 数据收发后台服务: started by DataReceiver every 5 minutes, it writes the counted events to the
 * stats log and uploads it.
 */
public class DataService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StatRunData.addData();
		StatRunData.sendFiletoService(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
