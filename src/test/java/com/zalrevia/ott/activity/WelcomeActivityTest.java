package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.base.DownloadService;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private Application app;

	@Before
	public void startServer() throws Exception {
		OttServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Launches the welcome screen and runs it until it opens another screen or closes. */
	private WelcomeActivity launch() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Idle.until(() -> c.get().isFinishing() || shadowOf(app).peekNextStartedActivity() != null, 20000);
		return c.get();
	}

	@Test
	public void startShowsVersionLoadsHomeAndOpensMainActivity() {
		WelcomeActivity welcome = launch();
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version_welcome)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		String uid = UtilJson.user.getUid();
		assertEquals(uid, ValueStatic.V_uid);
		assertEquals(uid, UtilSharedPreferences.getString(app, "uid="));
		assertEquals("1", OttServer.user(uid).get("visitCount").getAsString());
		Idle.until(() -> UtilSharedPreferences.getString(app, "welcomeImage") != null, 5000);

		// the next start shows the welcome image the server sent, and the server knows the user
		WelcomeActivity again = launch();
		assertTrue(((ImageView) again.findViewById(R.id.bg_welcome)).getDrawable() instanceof BitmapDrawable);
		assertEquals(uid, UtilJson.user.getUid());
		assertEquals("0", UtilJson.user.getFlag());
	}

	@Test
	public void serverDownToastsAndCloses() {
		OttServer.setDown(true);
		WelcomeActivity welcome = launch();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("无法连接服务器!请检查网络!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsDownloadedThenOfferedForInstall() throws Exception {
		OttServer.offerVersion("1.1");
		launch();
		Intent download = shadowOf(app).getNextStartedService();
		while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(app);
		Idle.until(() -> db.query("1.1") != null && db.query("1.1").getState() == 1, 10000);
		File apk = new File(ValueStatic.fileSavePath, db.query("1.1").getPath());
		assertEquals(UtilJson.getUpdate().getFileMd5(), MD5Security.check(apk));
		shadowOf(app).clearNextStartedActivities();

		WelcomeActivity welcome = launchUntilDialog();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes_dialog).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(welcome.isFinishing());
	}

	private WelcomeActivity launchUntilDialog() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Idle.until(() -> ShadowDialog.getLatestDialog() != null, 10000);
		return welcome;
	}

	@Test
	public void noNewerVersionDeletesDownloads() throws Exception {
		ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(app);
		UpdateDBEntity old = new UpdateDBEntity();
		old.setVersion("0.9");
		old.setPath("ott_0.9.apk");
		old.setState(1);
		db.save(old);
		File apk = new File(ValueStatic.fileSavePath, old.getPath());
		new FileOutputStream(apk).close();

		launch();
		Idle.until(() -> db.findAll().isEmpty(), 5000);
		assertFalse(apk.exists());
	}
}
