package com.zentalin.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open screens: exit() finishes them (on the main thread) and forgets them; the
 * game's own activities and process go on.
 */
public class SysApplication {

	private static SysApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void exit() {
		final List<Activity> closing;
		synchronized (this) {
			closing = new ArrayList<Activity>(activities);
			activities.clear();
		}
		Runnable finish = new Runnable() {
			@Override
			public void run() {
				for (Activity activity : closing) {
					activity.finish();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finish.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finish);
		}
	}
}
