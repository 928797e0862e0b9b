package com.zalrevia.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.activity.MainActivity;

import standin.ott.OttServer;

/**
 * The start: starts the stand-in servers, launches the manifest's launcher activity and runs the
 * main looper until the home screen shows, printing each screen reached with its visible texts.
 * Run it with {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static int toastsSeen;

	@Test
	public void start() throws Exception {
		OttServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		while (!(screen instanceof MainActivity)) {
			final Activity current = screen;
			Idle.until(() -> current.isFinishing() || shadowOf(app).peekNextStartedActivity() != null, 30000);
			if (shadowOf(app).peekNextStartedActivity() == null) {
				print(current);
				throw new AssertionError("the home screen did not show");
			}
			screen = open(shadowOf(app).getNextStartedActivity());
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		print(a);
		return a;
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", Screens.texts(a.getWindow().getDecorView())));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog: " + String.join(" | ", Screens.texts(dialog.getWindow().getDecorView())));
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			Toast t = ShadowToast.getLatestToast();
			String text = t.getView() != null ? String.join(" | ", Screens.texts(t.getView())) : ShadowToast.getTextOfLatestToast();
			System.out.println("   toast: " + text);
		}
	}
}
