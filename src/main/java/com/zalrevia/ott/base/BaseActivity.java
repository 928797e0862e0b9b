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
	 * Shows bean's image in iv: from its cache file when there, else bean's default drawable while the
	 * image downloads into the cache file. When bean asks for it, downloadsucceedCallback or
	 * downloadFailCallback tells the outcome.
	 */
	public void setBitmap(final ImageView iv, final BeanImage bean) {
		Bitmap cached = UtilImage.getFileBitmap(bean.getLocalPath());
		if (cached != null) {
			loading.remove(iv);
			iv.setImageBitmap(cached);
			if (bean.isCallBack()) {
				downloadsucceedCallback(bean);
			}
			return;
		}
		if (bean.getDefaultDrawAbleID() != null) {
			iv.setImageResource(bean.getDefaultDrawAbleID());
		}
		loading.put(iv, bean);
		new BaseThread() {
			@Override
			public void run() {
				boolean ok = UtilNet.download(bean.getImgUrl(), new File(bean.getLocalPath()), "info-image");
				final Bitmap bitmap = ok ? UtilImage.getFileBitmap(bean.getLocalPath()) : null;
				imageHandler.post(new Runnable() {
					@Override
					public void run() {
						bean.setFail(bitmap == null);
						if (loading.get(iv) == bean) {
							loading.remove(iv);
							if (bitmap != null) {
								iv.setImageBitmap(bitmap);
							}
						}
						if (bean.isCallBack()) {
							if (bitmap != null) {
								downloadsucceedCallback(bean);
							} else {
								downloadFailCallback(bean);
							}
						}
					}
				});
			}
		}.start();
	}

	/** Drops iv's pending load of bean, if any (bean may be null). */
	public void removeSetImageView(BeanImage bean, ImageView iv) {
		if (bean != null && loading.get(iv) == bean) {
			loading.remove(iv);
		}
	}

	protected void downloadsucceedCallback(BeanImage bean) {
	}

	protected void downloadFailCallback(BeanImage bean) {
	}
}
