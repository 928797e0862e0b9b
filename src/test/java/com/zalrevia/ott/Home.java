package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.zalrevia.ott.activity.MainActivity;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.view.login.LoginBase;

import standin.ott.OttServer;
import standin.sdk.SdkServer;

/** The way a user goes: from the launcher to the home screen, then the screen each press starts. */
public final class Home {
	private Home() {
	}

	/** Starts the stand-ins and the app on a new device, as a new user goes on to the home screen. */
	public static MainActivity open() throws Exception {
		return openController().get();
	}

	/** As open, with the controller that runs the home screen's life. */
	public static ActivityController<MainActivity> openController() throws Exception {
		OttServer.start();
		SdkTestSupport.newDevice();
		return launch(screen -> {
		});
	}

	/**
	 * Launches the manager's launcher activity as Android does and opens each screen that it starts,
	 * handing each to shown, until the home screen shows; at the game SDK's login choice it picks
	 * 游客登录, as a new user would. Fails when nothing opens the home screen.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch(Consumer<Activity> shown) {
		SdkServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = launcher();
		List<Activity> screens = new ArrayList<>();
		while (true) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type(intent), intent).setup();
			shown.accept(screen.get());
			if (screen.get() instanceof MainActivity) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return (ActivityController<MainActivity>) screen;
			}
			screens.add(screen.get());
			if (screen.get() instanceof LoginBase) {
				screen.get().findViewById(LSResource.getID_loginbase_laibin()).performClick();
			}
			Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null
					|| screens.stream().allMatch(Activity::isFinishing), 30000);
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null) {
				shown.accept(screens.get(screens.size() - 1));
				throw new AssertionError("the home screen did not show");
			}
		}
	}

	/** The intent that Android's launcher starts the app with. */
	public static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static Class<? extends Activity> type(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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
