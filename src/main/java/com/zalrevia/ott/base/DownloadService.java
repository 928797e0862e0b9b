/*
 * Looks up the server's update offer and, if there is one, fetches its package file on a
 * background thread before stopping. The row is saved before the download starts, so an
 * interrupted fetch still leaves a row for that version.
 */
package com.zalrevia.ott.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;

/**
 * Downloads the update the server offered (UtilJson.getUpdate()) into ValueStatic.fileSavePath and
 * records it in ApkUpdateBDAO: state 0 while it downloads, 1 once complete, so that the next start
 * offers to install it.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final UpdataEntity update = UtilJson.getUpdate();
		// With no offer there is nothing to fetch, so this start ends at once; START_NOT_STICKY
		// keeps the system from restarting the service after it is killed.
		if (update == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new BaseThread() {
			@Override
			public void run() {
				ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(DownloadService.this);
				UpdateDBEntity u = new UpdateDBEntity();
				u.setVersion(update.getVersion());
				// Version 2.1, for example, gives ott_2.1.apk, used both as the file name under
				// fileSavePath and as the row's path.
				u.setPath("ott_" + update.getVersion() + ".apk");
				u.setState(0);
				db.save(u);
				// If the download fails, the row keeps state 0 and the service still stops below.
				if (UtilNet.download(update.getApkUrl(), new File(ValueStatic.fileSavePath, u.getPath()), "info-download")) {
					u.setState(1);
					db.save(u);
					Logger.i("info-download", "downloaded " + u.getPath());
				}
				// stopSelf(startId) stops the service only if no later start has arrived in the
				// meantime.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
