/*
 * Drives WelcomeActivity under Robolectric against OttServer, which is started before each test.
 * The launch helper passes Home.launch a consumer that collects each activity shown, so tests can
 * assert the sequence of screen class names. The cases cover a first start as a guest, a second
 * start that reuses the saved guest and welcome image, a server that is down, a certification the
 * SDK refuses, a newer version that is downloaded and then offered for install, and old download
 * records removed when no newer version exists. Results that arrive later are awaited through
 * Idle.until before any assertion.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.base.DownloadService;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.value.ValueStatic;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;

import standin.ott.OttServer;
import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private Application app;

	/**
	 * Runs before every test, so each test starts with OttServer running; the application handle
	 * is used for shared preferences and Robolectric shadows.
	 */
	@Before
	public void startServer() throws Exception {
		OttServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Launches the app from the launcher on to the home screen; answers the names of the screens it showed. */
	private static List<String> launch(List<Activity> shown) {
		// Each activity Home.launch shows is appended to the list in display order, and the
		// mapping turns them into simple class names such as WelcomeActivity.
		Home.launch(shown::add);
		return shown.stream().map(a -> a.getClass().getSimpleName()).collect(Collectors.toList());
	}

	@Test
	public void aNewDeviceLogsInAGuestAndTheNextStartLogsItInWithNoScreen() {
		// With no saved account, the launch takes the guest path: WelcomeActivity, LoginBase,
		// GuestActivity, then MainActivity.
		SdkTestSupport.newDevice();
		List<Activity> shown = new ArrayList<>();
		assertEquals("[WelcomeActivity, LoginBase, GuestActivity, MainActivity]", launch(shown).toString());
		WelcomeActivity welcome = (WelcomeActivity) shown.get(0);
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version_welcome)).getText().toString());
		assertTrue(welcome.isFinishing());
		String uid = UtilJson.user.getUid();
		assertEquals(uid, ValueStatic.V_uid);
		assertEquals(uid, UtilSharedPreferences.getString(app, "uid="));
		// A visitCount of 1 shows the server counted this first visit and no other.
		assertEquals("1", OttServer.user(uid).get("visitCount").getAsString());
		// The welcome image preference is written after launch returns, and the second launch
		// relies on it, so the test waits for it first.
		Idle.until(() -> UtilSharedPreferences.getString(app, "welcomeImage") != null, 5000);

		// the next start shows the welcome image the server sent, logs the saved guest in, and the server knows the user
		shown.clear();
		// With the guest saved, no login screens appear between the welcome and main screens.
		assertEquals("[WelcomeActivity, MainActivity]", launch(shown).toString());
		assertTrue(((ImageView) shown.get(0).findViewById(R.id.bg_welcome)).getDrawable() instanceof BitmapDrawable);
		assertEquals(uid, UtilJson.user.getUid());
		assertEquals("0", UtilJson.user.getFlag());
	}

	@Test
	public void serverDownToastsAndCloses() {
		OttServer.setDown(true);
		List<Activity> shown = new ArrayList<>();
		// launch signals a missing home screen by throwing an AssertionError with this message;
		// IllegalStateException is not an AssertionError, so reaching home escapes the catch and
		// fails the test.
		try {
			launch(shown);
			throw new IllegalStateException("the home screen showed");
		} catch (AssertionError e) {
			assertEquals("the home screen did not show", e.getMessage());
		}
		assertTrue(shown.get(0).isFinishing());
		assertEquals("无法连接服务器!请检查网络!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedCertificationShowsTheSdksDialogWhoseExitClosesTheApp() {
		SdkServer.start();
		// The SDK's next certification is refused, so it shows a dialog with the refusal text that
		// the wait below looks for.
		SdkServer.refuseNext("10086");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, Home.launcher()).setup().get();
		Idle.until(() -> "认证应用失败".equals(SdkTestSupport.dialogText(LSResource.getID_message())), 20000);
		// The replacement manager allows every permission but turns System.exit into a
		// SecurityException, so the test can read the exit status instead of the JVM stopping;
		// finally restores the previous manager for later tests.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(LSResource.getID_positiveButton()).performClick();
			throw new IllegalStateException("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		assertTrue(welcome.isFinishing());
		// No started activity shows that the app went on to no other screen after exiting.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsDownloadedThenOfferedForInstall() throws Exception {
		// 1.1 is newer than the app's V1.0, so the launch starts a download.
		OttServer.offerVersion("1.1");
		launch(new ArrayList<>());
		Intent download = shadowOf(app).getNextStartedService();
		// Other services may start during launch, so the loop moves on to the DownloadService
		// intent.
		while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(app);
		// The record for 1.1 reaching state 1 marks the download as complete, after which its path
		// names the saved file.
		Idle.until(() -> db.query("1.1") != null && db.query("1.1").getState() == 1, 10000);
		File apk = new File(ValueStatic.fileSavePath, db.query("1.1").getPath());
		assertEquals(UtilJson.getUpdate().getFileMd5(), MD5Security.check(apk));
		// Clearing earlier activities makes the next started activity read below the install
		// intent.
		shadowOf(app).clearNextStartedActivities();

		// The second launch finds the downloaded file and offers it through the install dialog.
		WelcomeActivity welcome = launchUntilDialog();
		installDialog().findViewById(R.id.bt_yes_dialog).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(welcome.isFinishing());
		// the SDK's login of the saved guest runs on to its end (home) before the next test
		Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
	}

	/**
	 * Launches WelcomeActivity again and waits up to 10000 for the update's install dialog to
	 * show.
	 */
	private WelcomeActivity launchUntilDialog() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, Home.launcher()).setup().get();
		Idle.until(() -> installDialog() != null, 10000);
		return welcome;
	}

	/** The update's install dialog, when it shows (the SDK's dialogs show beside it). */
	private static Dialog installDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only the update dialog holds bt_yes_dialog, so the SDK's dialogs are skipped;
			// isShowing skips dialogs already dismissed.
			if (dialog.isShowing() && dialog.findViewById(R.id.bt_yes_dialog) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void noNewerVersionDeletesDownloads() throws Exception {
		// A complete record for 0.9, older than the app, plus an empty file at its path; the
		// launch must remove both.
		ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(app);
		UpdateDBEntity old = new UpdateDBEntity();
		old.setVersion("0.9");
		old.setPath("ott_0.9.apk");
		old.setState(1);
		db.save(old);
		File apk = new File(ValueStatic.fileSavePath, old.getPath());
		new FileOutputStream(apk).close();

		launch(new ArrayList<>());
		Idle.until(() -> db.findAll().isEmpty(), 5000);
		assertFalse(apk.exists());
	}
}
