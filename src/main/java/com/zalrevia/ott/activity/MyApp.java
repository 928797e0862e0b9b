/*
 * At start-up, stores into ValueStatic the version name, the screen size as width x height, the
 * external "apk" files directory, the private "img" directory and the saved uid, then calls
 * UtilAli.init. The other fields are plain holders: one screen sets the play queue, course or item
 * to pay for, and the next reads it back, as PayforActivity does with getPayfor.
 */
package com.zalrevia.ott.activity;

import android.app.Application;
import android.content.pm.PackageManager;

import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.file.UtilMac;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.ValueStatic;

/**
 * The application: fills ValueStatic at start-up and carries what one screen hands to the next.
 */
public class MyApp extends Application {
	public boolean isLSgameCallBack;
	private PackCourseAndPayfor playQueue;
	private CourseEntity course;
	private PayforEntity payfor;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the package cannot be looked up, the error is only logged and V_version keeps its
			// earlier value.
			ValueStatic.V_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("info-app", e);
		}
		UtilMac.ScreenInfo screen = UtilMac.getScreenInfo(this);
		// A 1920 by 1080 screen gives "1920x1080".
		ValueStatic.V_dpi = screen.getScreenWidth() + "x" + screen.getScreenHeight();
		ValueStatic.fileSavePath = getExternalFilesDir("apk").getAbsolutePath();
		ValueStatic.imgSavePath = getDir("img", MODE_PRIVATE).getAbsolutePath();
		String uid = UtilSharedPreferences.getString(this, "uid=");
		// A missing uid becomes the empty string, so V_uid is not null after this line.
		ValueStatic.V_uid = uid == null ? "" : uid;
		UtilAli.init(this);
	}

	public PackCourseAndPayfor getPlayQueue() {
		return playQueue;
	}

	public void setPlayQueue(PackCourseAndPayfor playQueue) {
		this.playQueue = playQueue;
	}

	public CourseEntity getCourse() {
		return course;
	}

	public void setCourse(CourseEntity course) {
		this.course = course;
	}

	public PayforEntity getPayfor() {
		return payfor;
	}

	public void setPayfor(PayforEntity payfor) {
		this.payfor = payfor;
	}
}
