/*
 * Runs the splash screen, which starts the game SDK init and an update check in parallel. The home
 * screen is requested only after the SDK reports tag 0. loadHome is called from the SDK callback
 * and from the update handler, but it returns without doing anything until isLSGameInitFinish is
 * set. A successful home request swaps in the server's splash image, waits four seconds and opens
 * MainActivity; a failure shows a toast and closes. The splash image path is saved after a
 * download and read back by initView on the next launch.
 */
package com.zalrevia.ott.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hiveview.devicesinfo.devices.Device;
import com.hiveview.devicesinfo.devices.DeviceFactory;
import com.lecloud.common.cde.LeCloud;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.base.DownloadService;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.notify.UMPushService;
import com.zalrevia.ott.util.file.UtilImage;
import com.zalrevia.ott.util.file.UtilMac;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.file.UtilPackage;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.self.UtilUpdate;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.string.UtilFileName;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.value.LSGameValue;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
	protected static final String TAG = "BaseApplication";
	/**
	 * An empty SN, or this SN from the device provider, makes initDaMaiCode refill every device
	 * field from DeviceFactory.
	 */
	public static final String DEFAULT_SN = "DMA11111120111111";
	private ImageView img;
	/**
	 * While true, Back is swallowed in onKeyDown.
	 */
	private boolean isShowPb = false;
	/**
	 * Request for the server-supplied splash image, built on home message 11 and released in
	 * onDestroy.
	 */
	protected BeanImage bean;
	private ProgressBar pb;
	private FrameLayout fl;
	private String urlPath;
	/**
	 * Written on the main thread from the SDK callback; loadHome does nothing until it is true.
	 */
	private boolean isLSGameInitFinish = false;
	private String sn;
	private String mac;
	private String androidId;
	private String versionCode;
	private String model;
	private String softwareVersion;
	private String deviceName;
	private String wlanMac;
	private String hardwareVersion;
	private Device device;
	/**
	 * Starts empty and is later filled by the background thread in getDeviceCode.
	 */
	private String deviceCode = "";
	/**
	 * Message 1000 is sent by getDeviceCode's thread once deviceCode is set, and only logs it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:

				Log.i("DeviceInfo", "-----" + deviceCode);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		isUnifyProgressing = true;
		// Both calls return at once and finish asynchronously, so whichever completes first cannot
		// open the home screen alone.
		initLSGame();
		initView();

		checkUpdate();

		// Push service and LeCloud setup are wrapped so that a failure is logged without stopping
		// the splash flow.
		try {
			Intent intent = new Intent(this, UMPushService.class);
			startService(intent);
			LeCloud.init(getApplicationContext());
		} catch (Exception e) {
			Logger.e("info-welcome-umPush", e);
		}
	}

	private void initLSGame() {
		// Reset for this launch so the flag is true only after the SDK reports tag 2.
		application.isLSgameCallBack = false;
		final Handler handler = new Handler();
		IDispatcherCallBack callback = new IDispatcherCallBack() {
			@Override
			public void onFinished(int tag, String body) {
				switch (tag) {
				case 0:
					// The handler was created on the main thread in onCreate, so the flag write
					// and loadHome run there whatever thread the SDK calls back on.
					handler.post(new Runnable() {

						@Override
						public void run() {
							isLSGameInitFinish = true;
							loadHome();
						}
					});

					break;
				case 2:
					// The flag is set before exitSys is called; tags other than 0 and 2 are
					// ignored.
					application.isLSgameCallBack = true;
					exitSys();
					break;
				default:
					break;
				}
			}
		};
		GameInit.getInstance().Init(this, callback, LSGameValue.getData());
	}

	private void checkUpdate() {
		// Created on the main thread so the dialog and loadHome run on the UI thread when the
		// worker posts results.
		final Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1 means a verified package is on disk. Yes installs it from the
					// stored record's path and closes the splash, while No dismisses the dialog
					// and continues to home; the dialog is read from the clicked button's tag.
					UtilDialog.createNotiDownload(WelcomeActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.bt_yes_dialog:

								ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(WelcomeActivity.this);
								// Looks up the same version record the worker thread already
								// matched against the server MD5.
								UpdateDBEntity downloaded = db.query(UtilJson.getUpdate().getVersion());
								UtilPackage.installApk(WelcomeActivity.this, downloaded.getPath(), ValueStatic.fileSavePath);
								((Dialog) v.getTag()).dismiss();
								// Clearing the tag drops the button's reference to the dismissed
								// dialog.
								v.setTag(null);
								finish();
								break;
							case R.id.bt_no_dialog:
								loadHome();
								((Dialog) v.getTag()).dismiss();
								v.setTag(null);
								break;
							default:
								break;
							}
						}
					}, "发现新版本，已经为您下载完毕，直接安装即可!").show();
					break;
				case 2:
					loadHome();// 无需更新
					break;
				default:
					break;
				}
			}
		};

		// The update check runs off the main thread. Results 1 and 2 mean an update is needed and
		// 0 means none. Every branch posts exactly one message to updateHandler.
		new BaseThread() {
			@Override
			public void run() {
				super.run();
				int result = UtilUpdate.update(WelcomeActivity.this);
				if (result == 2 || result == 1) {// 需要更新
					ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(WelcomeActivity.this);
					UpdateDBEntity downloaded = db.query(UtilJson.getUpdate().getVersion());
					// 状态1：已下载完成
					if (downloaded != null && downloaded.getState() == 1) {
						File file = new File(ValueStatic.fileSavePath, downloaded.getPath());
						boolean isPackageComplete = false; // 安装包是否完整可用
						if (file.exists()) {
							String md5 = MD5Security.check(file);
							Logger.i("info-update-md5", md5 + "___" + UtilJson.getUpdate().getFileMd5());
							if (md5.equals(UtilJson.getUpdate().getFileMd5())) {
								isPackageComplete = true;
								Message.obtain(updateHandler, 1).sendToTarget();
							}
						}
						// For example, a record in state 1 whose file hash differs from the
						// server's value goes on to home and restarts DownloadService to fetch the
						// package again.
						if (!isPackageComplete) {
							Message.obtain(updateHandler, 2).sendToTarget();
							Intent intent = new Intent(WelcomeActivity.this, DownloadService.class);
							startService(intent);
						}
					} else {
						Message.obtain(updateHandler, 2).sendToTarget();
						Intent intent = new Intent(WelcomeActivity.this, DownloadService.class);
						startService(intent);
					}
				} else if (result == 0) {// 无需更新,/删除下载列表中的文件和表信息
					Message.obtain(updateHandler, 2).sendToTarget();
					ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(WelcomeActivity.this);
					ArrayList<UpdateDBEntity> list = db.findAll();
					for (UpdateDBEntity u : list) {
						try {
							File file = new File(ValueStatic.fileSavePath, u.getPath());
							file.delete();
						} catch (Exception e) {
							Logger.e("info-welcome-delete", e);
						}
					}
					// Table rows are cleared only after the loop has tried every file path they
					// point to.
					db.deleteAll();
				} else {
					Message.obtain(updateHandler, 2).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The splash image request is released before the base class tears down.
		removeSetImageView(bean, img);
		super.onDestroy();
	}

	private void initView() {
		fl = (FrameLayout) findViewById(R.id.fl_progress_dialog);
		pb = (ProgressBar) findViewById(R.id.pb_progress_dialog);

		img = (ImageView) findViewById(R.id.bg_welcome);
		TextView tv = (TextView) findViewById(R.id.tv_version_welcome);
		tv.setText("V" + ValueStatic.V_version);
		try {
			// Reads the path saved by downloadsucceedCallback on an earlier launch; a null bitmap
			// falls back to the bundled drawable, and an exception is only logged.
			Bitmap bitmap = UtilImage.getFileBitmap(UtilSharedPreferences.getString(this, "welcomeImage"));
			if (bitmap == null) {
				img.setImageResource(R.drawable.hy);
			} else {
				img.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Logger.e("info-welcome", e);
		}

		UtilMac.cleanScreenInfo();
		Logger.i("info-dpi", UtilMac.getScreenInfo(this).getScreenWidth() + "x" + UtilMac.getScreenInfo(this).getScreenHeight());

	}

	@Override
	protected void downloadsucceedCallback(BeanImage bean) {
		// Persists the downloaded splash image's path so initView can show it on the next launch.
		UtilSharedPreferences.put(this, "welcomeImage", bean.getLocalPath());
	}

	@Override
	protected void downloadFailCallback(BeanImage bean) {

	}

	private void loadHome() {
		// A call made before the SDK has finished returns without requesting anything.
		if (isLSGameInitFinish) {
			final Handler homeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Sent when anything in the worker's try block throws.
					case 33:
						Toast.makeText(WelcomeActivity.this, "无法连接服务器!请检查网络!", Toast.LENGTH_LONG).show();
						finish();
						break;
					// Sent right after a successful parse; with callback on, a finished download
					// reaches downloadsucceedCallback and its path is saved.
					case 11:
						if (!TextUtils.isEmpty(UtilJson.welcome_iconUrl)) {
							bean = new BeanImage();
							bean.setCallBack(true);
							bean.setImgUrl(UtilJson.welcome_iconUrl);
							bean.setLocalPath(UtilFileName.getImgFileName(bean));
							setBitmap(img, bean);
						}
						break;
					// Arrives after the four-second pause, then replaces the splash with
					// MainActivity.
					case 22:
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
						break;
					}
				}
			};
			new ThreadDownload() {
				@Override
				public void run() {
					super.run();
					urlPath = UtilgetValue.getQuestStr(0);
					Log.e("首页请求地址=====", urlPath);
					String response = UtilNet.getResponseFromUrlByGET(urlPath, "info-main-request", 5, 5000);
					Log.e("首页返回数据=====", String.valueOf(response));
					try {
						// If any step after parsing throws, such as the uid read, the count event
						// or the preference write, message 33 is sent even though 11 may already
						// have gone out.
						UtilJson.parseHome(response);
						Message.obtain(homeHandler, 11).sendToTarget();
						ValueStatic.V_uid = UtilJson.user.getUid();

						UtilCount.onEvent(WelcomeActivity.this, "1", "ott_launch_count");

						// The key is the literal string "uid=".
						UtilSharedPreferences.put(WelcomeActivity.this, "uid=", ValueStatic.V_uid);

						// Keeps the splash visible for four seconds after a good response before
						// the main screen opens.
						UtilSleep.sleep(4000);
						Message.obtain(homeHandler, 22).sendToTarget();
					} catch (Exception e) {
						Logger.e("info-home", e);
						Message.obtain(homeHandler, 33).sendToTarget();
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is the only key blocked, and only while isShowPb is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowPb) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void hasConnect() {

	}

	@Override
	public void disConnect() {

	}

	/**
	 * Reads the first row of the device-info content provider into the fields, and closes the
	 * cursor in finally. If the read fails, returns no rows, or yields an empty or default SN,
	 * every field is overwritten from DeviceFactory.
	 */
	private void initDaMaiCode() {
		ContentResolver resolver = this.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse("content://HiveViewAuthoritiesDataProvider/TABLE_DEVICE_INFO"), null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
				Log.d(TAG, "---deviceName:" + deviceName);
				hardwareVersion = cursor.getString(cursor.getColumnIndex("hardwareVersion"));
				Log.d(TAG, "---hardwareVersion:" + hardwareVersion);
				softwareVersion = cursor.getString(cursor.getColumnIndex("softwareVersion"));
				Log.d(TAG, "---softwareVersion:" + softwareVersion);
				wlanMac = cursor.getString(cursor.getColumnIndex("wlanMac"));
				Log.d(TAG, "---wlanMac:" + wlanMac);
				mac = cursor.getString(cursor.getColumnIndex("mac"));
				Log.d(TAG, "---mac:" + mac);
				sn = cursor.getString(cursor.getColumnIndex("sn"));
				Log.d(TAG, "---sn:" + sn);
				model = cursor.getString(cursor.getColumnIndex("model"));
				Log.d(TAG, "---model:" + model);
				androidId = cursor.getString(cursor.getColumnIndex("androidId"));
				Log.d(TAG, "--androidId:" + androidId);

				versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
				Log.d(TAG, "---versionCode:" + versionCode);

				deviceCode = cursor.getString(cursor.getColumnIndex("deviceCode"));
				Log.d(TAG, "--deviceCode:" + deviceCode);

			}
		} catch (Exception e) {
			Log.i(TAG, "Get deviceInfo error !");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// For example, a provider row with SN DMA11111120111111 still triggers the fallback, which
		// replaces all fields, including those the provider supplied.
		if (TextUtils.isEmpty(sn) || DEFAULT_SN.equals(sn)) {

			device = DeviceFactory.getInstance().getDevice();
			device.initDeviceInfo(this);
			DeviceFactory factory = DeviceFactory.getInstance();
			device = factory.getDevice();

			model = device.getModel();
			mac = device.getMac();
			sn = device.getSN();
			softwareVersion = device.getSoftwareVersion();
			versionCode = device.getVersionCode() + "";
			deviceName = device.getDeviceName();
			androidId = device.getAndroidId(this);
			hardwareVersion = device.getHardwareVersion();
			wlanMac = device.getWlanMac();
			// deviceCode is fetched on another thread, so the log line below does not include it;
			// the value arrives through handler message 1000.
			getDeviceCode();
			Log.i(TAG, "------------------->mac : " + mac + ", sn : " + sn + ",model: " + model + " , softwareVersion : " + softwareVersion
					+ ", versionCode: " + versionCode + ", deviceName: " + deviceName + ", androidId : " + androidId + " , hardwareVersion : "
					+ hardwareVersion + " , wlanMac : " + wlanMac);

		}
	}

	/**
	 * Runs device.getDeviceCode off the main thread; on an exception it only prints the trace,
	 * sends no message, and deviceCode keeps its earlier value.
	 */
	protected void getDeviceCode() {

		new Thread() {
			public void run() {
				try {
					deviceCode = device.getDeviceCode();
					handler.sendEmptyMessage(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
