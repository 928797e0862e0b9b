/*
 * Drives GameInit.Init against a fresh SDK state and a Robolectric host activity, and checks how
 * start-up reacts to the app key and to whatever login data is already on disk. Each test first
 * seeds state: a registered user, saved login info, a launcher info file, or a server failure
 * queued with SdkServer.failNext. It then calls init and polls with SdkTestSupport.waitFor,
 * because the SDK answers off the test thread. Outcomes are read from the Recorder's result list,
 * from dialog text, from the next activity Robolectric recorded as started, and from Constant and
 * the saved SDK info file.
 */
package com.zentalin.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CpInitData;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.login.LoginBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameInitTest {

	/**
	 * Collects every result the SDK reports through the callback handed to Init; tests either
	 * compare its printed list or poll it with got.
	 */
	private final Recorder callback = new Recorder();

	private Activity game;

	@Before
	public void setUp() {
		// Reset runs before the activity is built, so no saved account, file or queued server
		// state carries over from another test.
		SdkTestSupport.fresh();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void init(String appKey) {
		// Game id and the second value stay fixed and only the app key varies; tests that expect
		// success pass "key-1001", and any other key takes the failure path.
		GameInit.getInstance().Init(game, callback, new CpInitData("1001", "1", appKey));
	}

	@Test
	public void wrongAppKeyShowsTheFailureDialogWhoseButtonExitsTheGame() throws Exception {
		init("not-the-key");
		// The failure dialog appears asynchronously, so the test polls its message view instead of
		// asserting at once.
		SdkTestSupport.waitFor(() -> "认证应用失败".equals(SdkTestSupport.dialogText(LSResource.getID_message())));
		ShadowDialog.getLatestDialog().findViewById(LSResource.getID_positiveButton()).performClick();
		// The printed list must hold exactly one entry, code 2 with result true, so the button's
		// click is the only report and nothing was reported before it.
		assertEquals("[2 {\"result\":\"true\"}]", callback.results.toString());
	}

	@Test
	public void savedAccountLogsInAutomatically() throws Exception {
		String md5 = SdkTestSupport.register("autouser", "secret1");
		FileUtils.saveLoginInfo("autouser", md5, "false", "true");
		// Cleared so that the assertion below can only pass if the automatic login set the account
		// again.
		Constant.Account = "";
		init("key-1001");
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		assertEquals("autouser", Constant.Account);
		assertTrue(!Tools.isLs());
	}

	@Test
	public void savedGuestLogsInAsTheBoxGuest() throws Exception {
		FileUtils.saveLoginInfo("游客", "null", "true", "true");
		init("key-1001");
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		// The resulting account is not the saved name alone: it must start with that name followed
		// by 1.
		assertTrue(Constant.Account.startsWith("游客1"));
		assertEquals("true", FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH));
	}

	@Test
	public void launcherAccountOnAPlatformBoxLogsIn() throws Exception {
		String md5 = SdkTestSupport.register("launcheruser", "secret2");
		// The launcher file holds one JSON object with SP, loginName and pwd, and no SDK login was
		// saved, so the account can only come from here; it is then copied into the SDK info file
		// as userAccount.
		FileUtils.appendMethod(Constant.LAUNCHERSTBINFOPATH,
				new JSONObject().put("SP", "1").put("loginName", "launcheruser").put("pwd", md5).toString());
		init("key-1001");
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
		assertTrue(Tools.isB2B());
		assertEquals("launcheruser", FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH));
	}

	@Test
	public void anEmptyAuthorizationReplyFailsTheLoginAndOpensTheLoginChoice() throws Exception {
		String md5 = SdkTestSupport.register("emptyauth", "secret1");
		FileUtils.saveLoginInfo("emptyauth", md5, "false", "true");
		// Queues a failure for the authorization request, so the saved-account login reaches
		// authorization and gets an empty reply.
		SdkServer.failNext("/api/getAppAuth.action");
		init("key-1001");
		SdkTestSupport.waitFor(() -> "鉴权失败".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		// peekNextStartedActivity polls without consuming the intent, so getNextStartedActivity
		// below still finds it.
		SdkTestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginBase.class.getName(),
				shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The failure path opens the login choice instead of reporting anything, so the recorder
		// stays empty.
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void withoutSavedAccountTheLoginChoiceOpens() throws Exception {
		init("key-1001");
		SdkTestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(LoginBase.class.getName(), started.getComponent().getClassName());
		assertTrue(callback.results.isEmpty());
	}
}
