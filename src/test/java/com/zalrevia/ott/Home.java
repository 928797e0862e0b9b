package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.zalrevia.ott.activity.MainActivity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

/** The way a user goes: the home screen, then the screen each press starts. */
public final class Home {
	private Home() {
	}

	/** Starts the OTT stand-in, loads the home data as WelcomeActivity does and shows the home screen. */
	public static MainActivity open() throws Exception {
		return openController().get();
	}

	/** As open, with the controller that runs the home screen's life. */
	public static ActivityController<MainActivity> openController() throws Exception {
		OttServer.start();
		ValueStatic.V_uid = "";
		UtilJson.parseHome(UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(0), "test", 1, 5000));
		ValueStatic.V_uid = UtilJson.user.getUid();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return home;
	}

	/** Shows the screen that the last press started, which must be a cls. */
	public static <T extends Activity> T next(Class<T> cls) {
		return shown(cls).get();
	}

	/** As next, with the controller that runs the screen's life. */
	public static <T extends Activity> ActivityController<T> shown(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup();
	}

	/** The intent of the screen that the last press started, which must be a cls. */
	public static Intent started(Class<? extends Activity> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
