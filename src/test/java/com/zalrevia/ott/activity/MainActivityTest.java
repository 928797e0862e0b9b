/*
 * Checks the home screen's startup state, its timed ads and its key and click handlers with
 * Robolectric. Each test takes the controller built in loadHome, asserts on views, toasts, started
 * activities or broadcast intents through the Robolectric shadows, and then pauses, stops and
 * destroys the activity itself.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.Screens;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private ActivityController<MainActivity> controller;

	/** The home data as WelcomeActivity loads it, then the home screen. */
	@Before
	public void loadHome() throws Exception {
		app = RuntimeEnvironment.getApplication();
		controller = Home.openController();
	}

	@Test
	public void focusStartsOnTheThirdTileAndAnimates() {
		// Startup focus lands on the img_qwxt tile, whose drawable must be an AnimationDrawable
		// that is already running.
		ImageView third = (ImageView) controller.get().findViewById(R.id.img_qwxt);
		assertTrue(third.isFocused());
		assertTrue(((AnimationDrawable) third.getDrawable()).isRunning());
		controller.pause().stop().destroy();
	}

	@Test
	public void loginPointsShowOnceAndAdsRotate() {
		MainActivity home = controller.get();
		// Exactly one toast, the login points message, has appeared by the time home is open.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("登陆!积分+5", text(ShadowToast.getLatestToast().getView()));
		View promo = home.findViewById(R.id.img_cx_inner);
		assertEquals("暑期绘画课", text(promo));
		// The promo tile's text must change to the next ad within eight seconds, showing that the
		// ads rotate on a timer.
		Idle.until(() -> "动漫精选".equals(text(promo)), 8000);
		// A pause and resume must not show the login toast again, so the count stays at one.
		controller.pause().resume();
		assertEquals(1, ShadowToast.shownToastCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void ufoOpensTheLinkWithUserAndDpi() {
		controller.get().findViewById(R.id.iv_ufo).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The link is OttServer.BASE plus the ufo page path, with from=home, the user id and the
		// screen dpi as query parameters.
		assertEquals(OttServer.BASE + "/page/ufo.htm?from=home&userId=" + ValueStatic.V_uid + "&dpi=" + ValueStatic.V_dpi,
				web.getStringExtra("webview_url"));
		controller.pause().stop().destroy();
	}

	@Test
	public void backTwiceBroadcastsStop() {
		MainActivity home = controller.get();
		// The first back press only shows the exit hint toast; the stop broadcast goes out on the
		// second.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击\"返回\"键，退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(stopSent());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(stopSent());
		controller.pause().stop().destroy();
	}

	private static String text(View v) {
		return String.join("", Screens.texts(v));
	}

	private boolean stopSent() {
		// Scans every broadcast the application has sent for one whose action is "stop".
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("stop".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
