/*
 * Checks the alarms the SDK schedules, using a plain Activity as the game. The alarm GameInit sets
 * repeats every 300000 ms and starts DataService, which uploads GAME_START and reports success to
 * the game's callback. The one Tools.sendTokenBroadcast sets repeats every 25 minutes and starts
 * TokenService with the token type. fire triggers the next alarm as the system would and returns
 * the service intent its receiver started.
 */
package com.zentalin.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CpInitData;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private Activity game;

	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		SdkTestSupport.fresh();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		alarms = shadowOf(game.getSystemService(AlarmManager.class));
	}

	/** Fires the alarm due first, as the system does; answers the service its receiver started. */
	private Intent fire(long interval) throws Exception {
		// The interval check confirms the alarm due first is the one expected.
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(interval, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		// The fired broadcast reaches its receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(game.getApplication()).getNextStartedService();
	}

	@Test
	public void theDataAlarmSetByInitStartsTheServiceThatUploadsTheStats() throws Exception {
		Recorder callback = new Recorder();
		// Logging in first gives Constant.userId, which the uploaded event must carry.
		SdkTestSupport.logIn("alarmed");
		GameInit.getInstance().Init(game, callback, new CpInitData("1001", "1", "key-1001"));
		// Init schedules the alarm only after the test continues, so it is awaited.
		SdkTestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		Intent service = fire(300000);
		assertEquals(DataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DataService.class, service).create().startCommand(0, 1);
		SdkTestSupport.waitFor(() -> SdkTestSupport.uploaded("GAME_START"));
		SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
	}

	@Test
	public void theTokenAlarmStartsTheTokenServiceWithItsType() throws Exception {
		// The alarm that fires carries type 2, from the later of the two calls.
		Tools.sendTokenBroadcast(game, "1");
		Tools.sendTokenBroadcast(game, "2");
		Intent service = fire(25 * 60 * 1000);
		assertEquals(TokenService.class.getName(), service.getComponent().getClassName());
		assertEquals("2", service.getStringExtra("tokentype"));

		// what TokenService signs on with: the saved account, and a wrong pair is refused
		String name = SdkTestSupport.logIn("token");
		// The MD5 password saved by logIn is what TokenService signs on with.
		String md5 = FileUtils.getSTBINFO("userPassword", Constant.SDKSTBINFOPATH);
		JSONObject signed = new JSONObject(MethodManager.getInstance().SignOn(game, name, md5, "2", "", Tools.getMachineimie()));
		assertEquals(Constant.userId, signed.getString("userId"));
		// The password 0 does not match, so SignOn answers flag fail.
		assertEquals("fail", new JSONObject(MethodManager.getInstance().SignOn(game, name, "0", "2", "", "")).getString("flag"));
	}
}
