package com.zalrevia.ott.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.file.UtilImage;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.thread.BaseThread;

import java.io.File;
import java.util.HashMap;

/**
 * The parent of the app's screens: it reports network changes through hasConnect/disConnect and
 * loads images into views through their local cache files.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected boolean isUnifyProgressing;
	protected MyApp application;
	/** The image each view is waiting for; a load whose view has moved on is dropped. */
	private final HashMap<ImageView, BeanImage> loading = new HashMap<ImageView, BeanImage>();
	private final Handler imageHandler = new Handler();

	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInitialStickyBroadcast()) {
				return;
			}
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				hasConnect();
			} else {
				disConnect();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApp) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(netReceiver);
		super.onPause();
	}

	public abstract void hasConnect();

	public abstract void disConnect();

	/** Closes the app. */
	protected void exitSys() {
		finish();
		System.exit(0);
	}

	/**
	 * Shows b's image in iv: from its cache file when there, else b's default drawable while the
	 * image downloads into the cache file. When b asks for it, downloadsucceedCallback or
	 * downloadFailCallback tells the outcome.
	 */
	public void setBitmap(final ImageView iv, final BeanImage b) {
		Bitmap cached = UtilImage.getFileBitmap(b.getLocalPath());
		if (cached != null) {
			loading.remove(iv);
			iv.setImageBitmap(cached);
			if (b.isCallBack()) {
				downloadsucceedCallback(b);
			}
			return;
		}
		if (b.getDefaultDrawAbleID() != null) {
			iv.setImageResource(b.getDefaultDrawAbleID());
		}
		loading.put(iv, b);
		new BaseThread() {
			@Override
			public void run() {
				boolean ok = UtilNet.download(b.getImgUrl(), new File(b.getLocalPath()), "info-image");
				final Bitmap bitmap = ok ? UtilImage.getFileBitmap(b.getLocalPath()) : null;
				imageHandler.post(new Runnable() {
					@Override
					public void run() {
						b.setFail(bitmap == null);
						if (loading.get(iv) == b) {
							loading.remove(iv);
							if (bitmap != null) {
								iv.setImageBitmap(bitmap);
							}
						}
						if (b.isCallBack()) {
							if (bitmap != null) {
								downloadsucceedCallback(b);
							} else {
								downloadFailCallback(b);
							}
						}
					}
				});
			}
		}.start();
	}

	/** Drops iv's pending load of b, if any (b may be null). */
	public void removeSetImageView(BeanImage b, ImageView iv) {
		if (b != null && loading.get(iv) == b) {
			loading.remove(iv);
		}
	}

	protected void downloadsucceedCallback(BeanImage b) {
	}

	protected void downloadFailCallback(BeanImage b) {
	}
}
