/*
 * Tests the login choice screen, the guest login and the account login form. setUp resets state,
 * calls repliesFirst, and routes SDK reports to a Recorder through GameInit.iDispatcherCallBack.
 * Tests click buttons, read the next started screen with startedBy, fill fields with type, and
 * poll with waitFor for asynchronous replies. A success shows as result 0 plus saved login info; a
 * failure shows error text or reopens LoginBase and leaves the recorder empty.
 */
package com.zentalin.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.view.hint.ExitDialogActivity;
import com.zentalin.sdk.view.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	private final Recorder callback = new Recorder();

	@Before
	public void setUp() {
		SdkTestSupport.fresh();
		SdkTestSupport.repliesFirst();
		GameInit.iDispatcherCallBack = callback;
	}

	/**
	 * Consumes the intent Robolectric recorded, so a second call on the same activity returns the
	 * next one; it throws NullPointerException if nothing was started.
	 */
	static String startedBy(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachChoiceOpensItsScreen() {
		int[] buttons = { LSResource.getID_loginbase_laibin(), LSResource.getID_loginbase_account(),
				LSResource.getID_loginbase_register(), LSResource.getID_loginbase_exit() };
		// Paired with the button array by index: clicking buttons[i] must start screens[i].
		Class<?>[] screens = { GuestActivity.class, LoginActivity.class, RegisterActivity.class,
				ExitDialogActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh LoginBase for each button, because each click finishes the screen it was
			// made on.
			LoginBase base = Robolectric.buildActivity(LoginBase.class).setup().get();
			base.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), startedBy(base));
			assertTrue(base.isFinishing());
		}
	}

	@Test
	public void guestLoginReportsSuccessAndSavesTheGuest() throws Exception {
		// Only setup is needed, because the guest login starts on creation without any click.
		Robolectric.buildActivity(GuestActivity.class).setup();
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		assertEquals("true", FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH));
		assertTrue(Constant.Account.startsWith("游客"));
	}

	@Test
	public void accountLoginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView error = login.findViewById(LSResource.getID_login_error());
		// Field checks run in order: the empty account is reported first, then the empty password,
		// each before any request is sent.
		login.findViewById(LSResource.getID_login_login()).performClick();
		assertEquals("账号不能为空", error.getText().toString());
		type(login, LSResource.getID_login_zhanghaocontent(), "nobody");
		login.findViewById(LSResource.getID_login_login()).performClick();
		assertEquals("密码不能为空", error.getText().toString());
		type(login, LSResource.getID_login_mimacontent(), "wrongpass");
		login.findViewById(LSResource.getID_login_login()).performClick();
		// The user was never registered, so the server refuses; the message arrives
		// asynchronously.
		SdkTestSupport.waitFor(() -> "账号或密码错误".equals(error.getText().toString()));
		View form = login.findViewById(LSResource.getID_mainLoginView());
		// The form is hidden while the request runs and must become visible again after the
		// refusal.
		SdkTestSupport.waitFor(() -> form.getVisibility() == View.VISIBLE);
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void accountLoginSavesTheAccountAndReportsSuccess() throws Exception {
		String md5 = SdkTestSupport.register("player1", "goodpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, LSResource.getID_login_zhanghaocontent(), "player1");
		type(login, LSResource.getID_login_mimacontent(), "goodpass");
		login.findViewById(LSResource.getID_login_login()).performClick();
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		// The saved password is the MD5 that register returned, not the typed text.
		assertEquals(md5, FileUtils.getSTBINFO("userPassword", Constant.SDKSTBINFOPATH));
		assertEquals("false", FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH));
		// Finishing follows the success report, so it is polled separately.
		SdkTestSupport.waitFor(login::isFinishing);
	}

	@Test
	public void anEmptyAuthorizationReplyFailsTheGuestAndTheAccountLogin() throws Exception {
		// Queues an authorization failure for the guest login, which must send the user back to
		// LoginBase.
		SdkServer.failNext("/api/getAppAuth.action");
		GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		SdkTestSupport.waitFor(() -> shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginBase.class.getName(), startedBy(guest));

		SdkTestSupport.register("player2", "goodpass");
		// Queued again for the account login, so that login also meets a failed authorization.
		SdkServer.failNext("/api/getAppAuth.action");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, LSResource.getID_login_zhanghaocontent(), "player2");
		type(login, LSResource.getID_login_mimacontent(), "goodpass");
		login.findViewById(LSResource.getID_login_login()).performClick();
		// Idling the main looper applies the click's immediate effect, so the form is seen hidden
		// while the request is pending.
		shadowOf(Looper.getMainLooper()).idle();
		View form = login.findViewById(LSResource.getID_mainLoginView());
		assertEquals(View.GONE, form.getVisibility());
		// After the failure the form is shown again and nothing is reported, so the user can
		// retry.
		SdkTestSupport.waitFor(() -> form.getVisibility() == View.VISIBLE);
		assertTrue(callback.results.isEmpty());
	}

	/**
	 * Types by setting the EditText's text directly; no key events are sent.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
