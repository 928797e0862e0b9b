package com.zalrevia.ott;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ott.OttServer;

/**
 * The start: starts the stand-in servers, launches the manifest's launcher activity and runs the
 * main looper until the home screen shows, printing each screen reached with its visible texts. On
 * a new device the game SDK's login choice shows, where it picks 游客登录 as a new user would.
 * Run it with {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static int toastsSeen;

	@Test
	public void start() throws Exception {
		OttServer.start();
		Home.launch(Start::print);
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
