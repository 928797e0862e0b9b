/*
 * Handles a received broadcast (per the class comment, the boot broadcast) by logging it and
 * pointing the shared static error save path at the app's private "error" directory, stored with a
 * trailing slash.
 */
package com.zalrevia.ott.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;

/**
 * 获得开机自动启动的广播
 */
public class LaunchBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Logger.i("info-notify","LaunchBroadcastReceiver");
		Log.e("info-notify","收到开机自启动的广播");
		// Context.getDir creates the directory if it does not exist yet, so the path is usable
		// right away.
		File saveFile = context.getDir("error", Context.MODE_PRIVATE);
		ValueStatic.errorSavePath = saveFile.getAbsolutePath()+"/";
		
		if(ValueStatic.isPushMessage){
		}
	}

}
