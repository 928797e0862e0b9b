/*
 * Robolectric tests of RegisterActivity. fill() types the account and password, sets the agreement
 * box and presses create; error() reads the screen's error line. setUp resets SDK state and calls
 * repliesFirst. It also installs the Recorder as GameInit's static callback, through which a
 * successful registration reports its login. Tests then check the local checks, the agreement
 * page, the stored credentials and the server's refusals.
 */
package com.zentalin.sdk.view.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private final Recorder callback = new Recorder();

	private RegisterActivity register;

	@Before
	public void setUp() {
		SdkTestSupport.fresh();
		SdkTestSupport.repliesFirst();
		// Registration has no callback of its own here; its login result reaches the game through
		// this static field.
		GameInit.iDispatcherCallBack = callback;
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void fill(String account, String password, boolean agreed) {
		((TextView) register.findViewById(LSResource.getID_register_zhanghaocontent())).setText(account);
		((TextView) register.findViewById(LSResource.getID_register_mimacontent())).setText(password);
		((CheckBox) register.findViewById(LSResource.getID_register_read())).setChecked(agreed);
		register.findViewById(LSResource.getID_register_create()).performClick();
	}

	private String error() {
		return ((TextView) register.findViewById(LSResource.getID_register_error())).getText().toString();
	}

	@Test
	public void theAgreementIsShownAndMustBeAccepted() {
		// The agreement is checked before the password: an unticked box gives its error even with
		// a valid password, then "short" (5 characters) fails the 6-20 length rule.
		fill("newplayer", "longenough", false);
		assertEquals("请先阅读并同意用户协议", error());
		fill("newplayer", "short", true);
		assertEquals("密码长度应为6-20位", error());

		register.findViewById(LSResource.getID_register_readcontent()).performClick();
		assertEquals(ReadActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not start the recorded intent, so ReadActivity is built directly to
		// check the page its WebView loads.
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
		WebView page = read.findViewById(LSResource.getID_read_content());
		assertEquals("http://appcenter.example/OTTAppCenterZH/regis/getRegistrat.action",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void registeringLogsTheNewAccountIn() throws Exception {
		fill("freshplayer", "freshpass", true);
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		// The password is stored as its MD5 and the account as typed, both under SDKSTBINFOPATH.
		assertEquals(Tools.getMD5("freshpass"), FileUtils.getSTBINFO("userPassword", Constant.SDKSTBINFOPATH));
		assertEquals("freshplayer", FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH));
	}

	@Test
	public void anEmptyAuthorizationReplyFailsAndOpensTheAccountLogin() throws Exception {
		// Failing the authorization call makes the screen open LoginActivity instead of reporting
		// a login, so the game gets no callback.
		SdkServer.failNext("/api/getAppAuth.action");
		fill("authlessplayer", "freshpass", true);
		SdkTestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void aTakenAccountShowsTheServersRefusal() throws Exception {
		// The account is registered beforehand, so the second attempt shows the server's message
		// in the error line.
		SdkTestSupport.register("takenplayer", "whatever1");
		fill("takenplayer", "whatever2", true);
		SdkTestSupport.waitFor(() -> "该账号已被注册".equals(error()));
	}
}
