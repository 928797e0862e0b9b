package com.hiveview.devicesinfo.devices;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Stand-in for the TV box vendor's device info (HiveView), which no registry serves: reads what the
 * platform itself tells about this device.
 */
public class Device {
	private String wlanMac = "";
	private int versionCode;

	public void initDeviceInfo(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null && wifi.getConnectionInfo() != null) {
			wlanMac = String.valueOf(wifi.getConnectionInfo().getMacAddress());
		}
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			versionCode = 0;
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getMac() {
		return wlanMac;
	}

	public String getWlanMac() {
		return wlanMac;
	}

	public String getSN() {
		return Build.SERIAL;
	}

	public String getSoftwareVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDeviceName() {
		return Build.DEVICE;
	}

	public String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getHardwareVersion() {
		return Build.HARDWARE;
	}

	public String getDeviceCode() {
		return Build.MANUFACTURER + "-" + Build.SERIAL;
	}
}
