/*
 * Checks under Robolectric that UMPushService, once started, posts notification 123 whose content
 * intent opens WelcomeActivity, and that a stop broadcast makes it stop itself. It also checks
 * that a boot-completed broadcast sets ValueStatic.errorSavePath to the app's private error
 * directory with a trailing separator.
 */
package com.zalrevia.ott.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.zalrevia.ott.Idle;
import com.zalrevia.ott.activity.WelcomeActivity;
import com.zalrevia.ott.value.ValueStatic;

@RunWith(RobolectricTestRunner.class)
public class UMPushServiceTest {

	@Test
	public void postsTheNotificationThatOpensTheAppAndStopsOnStop() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<UMPushService> c = Robolectric.buildService(UMPushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after startCommand returns, so the test waits for it.
		Idle.until(() -> shadowOf(nm).getNotification(123) != null, 5000);
		Notification n = shadowOf(nm).getNotification(123);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		app.sendBroadcast(new Intent("stop"));
		// Broadcasts are delivered on the main looper, so it must run before the effect can be
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		// Destroying the controller ends the service's lifecycle before the next test.
		c.destroy();
	}

	@Test
	public void bootSetsTheErrorPath() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(app.getDir("error", Context.MODE_PRIVATE).getAbsolutePath() + File.separator, ValueStatic.errorSavePath);
	}
}
