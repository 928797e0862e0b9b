/*
 * Signs the account saved in the STBINFO file on again each time the service starts, on its own
 * thread.
 */
package com.zentalin.sdk.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Tools;

import org.json.JSONException;

/**
 * Started by TokenReceiver every 25 minutes: signs the saved account on again (signOn.action),
 * with the token type the broadcast carries.
 */
public class TokenService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent gives an empty type.
		final String type = intent == null ? "" : intent.getStringExtra("tokentype");
		// onStartCommand runs on the main thread, so the sign-on call runs on a new one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MethodManager.getInstance().SignOn(TokenService.this,
							FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH),
							FileUtils.getSTBINFO("userPassword", Constant.SDKSTBINFOPATH),
							type, "", Tools.getMachineimie());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stops the service only if no later start has arrived; it also runs after a
				// JSONException.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
