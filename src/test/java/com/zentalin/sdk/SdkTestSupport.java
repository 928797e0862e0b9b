package com.zentalin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zentalin.sdk.tool.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.sdk.SdkServer;

/** Starts the stand-in platform server, clears the SDK's state and files, and waits on its flows. */
public final class SdkTestSupport {

	private SdkTestSupport() {
	}

	public static void fresh() {
		startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LSResource.init(RuntimeEnvironment.getApplication());
		newDevice();
		Constant.ISLS = "1";
		Constant.net_PlatformObject = "1";
		Constant.ISSINGLE = "1";
		Constant.gameId = "1001";
		Constant.userId = "";
		Constant.Account = "";
		Constant.isGuest = "false";
		Constant.isAutoLogin = "true";
	}

	/** A new device: no account that the SDK saved, no launcher's or box's account. */
	public static void newDevice() {
		File[] files = new File(Constant.BASESTBINFOPATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Starts the stand-in server, waiting up to a minute while another program holds its port. */
	private static void startServer() {
		for (int tries = 60;; tries--) {
			try {
				SdkServer.start();
				return;
			} catch (IllegalStateException taken) {
				if (tries == 0) {
					throw taken;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Each request sent off the main thread is answered on the main thread before the sending
	 * thread goes on, the order that a slow thread sees; a step that names its reply after sending
	 * misses it.
	 */
	public static void repliesFirst() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			if (Looper.myLooper() != Looper.getMainLooper()) {
				CountDownLatch delivered = new CountDownLatch(1);
				new Handler(Looper.getMainLooper()).post(delivered::countDown);
				try {
					delivered.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** Registers an account through the SDK's own request, answering its MD5 password. */
	public static String register(String name, String password) throws Exception {
		String md5 = Tools.getMD5(password);
		MethodManager.getInstance().registerUser(name, md5, RuntimeEnvironment.getApplication());
		return md5;
	}

	private static int accounts;

	/** Registers a new account and logs it in through the SDK's own requests, as a login screen does; answers its name. */
	public static String logIn(String prefix) throws Exception {
		String name = prefix + System.currentTimeMillis() % 100000 + ++accounts;
		String md5 = register(name, "secret1");
		String reply = MethodManager.getInstance().LOGIN(name, md5, RuntimeEnvironment.getApplication()).getJson();
		Constant.userId = new JSONObject(reply).getString("userId");
		FileUtils.saveLoginInfo(name, md5, "false", "true");
		return name;
	}

	/** The text of view id in the dialog showing last, or null when none shows. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** Whether the stand-in has received the stats event tag of this game (Constant.gameId) and user (Constant.userId). */
	public static boolean uploaded(String tag) {
		for (Map<String, String> event : SdkServer.events()) {
			if (tag.equals(event.get("actionTag")) && Constant.gameId.equals(event.get("gameId"))
					&& Constant.userId.equals(event.get("userId"))) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Keeps the codes and bodies the SDK reports to the game. */
	public static class Recorder extends IDispatcherCallBack {
		public final List<String> results = new ArrayList<String>();

		@Override
		public synchronized void onFinished(int flag, String result) {
			results.add(flag + " " + result);
		}

		public synchronized boolean got(String result) {
			return results.contains(result);
		}
	}
}
