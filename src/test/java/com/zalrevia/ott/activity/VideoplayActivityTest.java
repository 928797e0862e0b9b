/*
 * Plays courses in VideoplayActivity with Robolectric's fake MediaPlayer and checks keys, queue
 * advance and the play reports OttServer stores. Every medium lasts 60000 ms, so idling the looper
 * 61 seconds ends one course; the create listener keeps mp on the newest player, which changes
 * when the next course starts. Reports land in the user's records on OttServer with the course id,
 * a seek position and a type, where tests expect "1" for a course played to its end and "0" for
 * one left midway.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.value.ValueStatic;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.view.pay.PayActivity;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class VideoplayActivityTest {
	private MediaPlayer mp;
	private ActivityController<VideoplayActivity> controller;
	private VideoplayActivity player;
	private MainActivity home;

	/** From the promo unit's first course (free, unordered: the queue is its free courses, then pay). */
	@Before
	public void playTheFirstFreeCourse() throws Exception {
		// Each source is 60000 ms long, shown as 1:00 in the total progress.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> mp = created);
		home = Home.open();
		home.findViewById(R.id.img_cx).performClick();
		CourseActivity course = Home.next(CourseActivity.class);
		Idle.until(() -> CourseActivityTest.tiles(course).size() == 2, 5000);
		CourseActivityTest.tiles(course).get(0).performClick();
		controller = Home.shown(VideoplayActivity.class);
		player = controller.get();
		// Reports a 1280x720 surface and drains the looper; the tests expect playback running
		// after this.
		shadowOf((SurfaceView) player.findViewById(R.id.sv_videoplay)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void okPausesArrowsSeekBackTwiceAsksAndStopReportsThePosition() {
		assertTrue(mp.isPlaying());
		assertEquals("1:00", text(R.id.tv_total_progress));
		View ok = player.findViewById(R.id.img_play_videoplay);
		ok.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play_big_videoplay).getVisibility());
		int at = mp.getCurrentPosition();
		// Two steps right and one left leave one step forward, so the position must end 5000 ms
		// later.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(at + 5000, mp.getCurrentPosition());
		ok.performClick();
		assertTrue(mp.isPlaying());

		// The first back hides the control bar; the second pauses playback and shows the exit
		// dialog, whose no button resumes.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.ll_contolBar).getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(mp.isPlaying());
		exit.findViewById(R.id.bt_no_dialog).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mp.isPlaying());

		// OK pauses again so the position read stays fixed until stop sends the report.
		ok.performClick();
		int position = mp.getCurrentPosition();
		controller.pause().stop();
		Idle.until(() -> record("10111") != null, 5000);
		// The report's seek is the paused position, and type 0 marks the course unfinished.
		assertEquals(String.valueOf(position), record("10111").getAsJsonObject().get("seek").getAsString());
		assertEquals("0", record("10111").getAsJsonObject().get("type").getAsString());
	}

	/** The pay screen it opens orders the unit; the game SDK, not logged in, asks to log in first. */
	@Test
	public void theNextCourseFollowsAndTheQueueEndsInThePayScreen() throws Exception {
		MediaPlayer first = mp;
		// 61 seconds passes the first 60-second course, so a new MediaPlayer plays the next course
		// while the screen stays open.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(mp != first && mp.isPlaying());
		assertFalse(player.isFinishing());
		// The second course's end empties the queue; the screen finishes and the unit's pay screen
		// follows.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
		PayforActivity payfor = Home.next(PayforActivity.class);
		assertEquals("少儿绘画课程包", ((TextView) payfor.findViewById(R.id.tv_name_payfor_activity)).getText().toString());
		Idle.until(() -> record("10112") != null, 5000);
		// Both courses were reported with type 1, played through.
		assertEquals("1", record("10112").getAsJsonObject().get("type").getAsString());
		assertEquals("1", record("10111").getAsJsonObject().get("type").getAsString());

		payfor.findViewById(R.id.img_btn_payfor_activity).performClick();
		SdkTestSupport.waitFor(() -> shadowOf(payfor.getApplication()).peekNextStartedActivity() != null);
		Home.started(PayActivity.class);
	}

	@Test
	public void aFinishedCourseFollowedByMoreIsReportedAsItself() {
		controller.pause().stop().destroy();
		OttServer.order(ValueStatic.V_uid, "201");
		// The third tile of ordered unit 201 queues 20113 onward; its end still reports 20113,
		// with type 1, though more courses follow.
		CourseActivityTest.tiles(CourseActivityTest.open("201", false)).get(2).performClick();
		player = Home.shown(VideoplayActivity.class).get();
		shadowOf((SurfaceView) player.findViewById(R.id.sv_videoplay)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Idle.until(() -> record("20113") != null, 5000);
		assertEquals("1", record("20113").getAsJsonObject().get("type").getAsString());
	}

	/**
	 * The queue's last course: left midway (home key) it is reported unfinished and plays again on
	 * return; a new screen on the then empty queue (a configuration change) ends.
	 */
	@Test
	public void theQueuesLastCourseLeftMidwayIsUnfinishedAndPlaysOnAtReturn() {
		// Ends 10111, then plays 10112 for 10 seconds before stopping, so 10112 is reported with
		// type 0.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		controller.pause().stop();
		Idle.until(() -> record("10112") != null, 5000);
		assertEquals("0", record("10112").getAsJsonObject().get("type").getAsString());
		// As on a device, a call in a state that does not allow it is an error.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Restarting after the home key resumes the same course, which must be playing again.
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(mp.isPlaying());

		controller.recreate();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	/** Its row in the watch record plays that course alone, and its end closes the player. */
	@Test
	public void aWatchRecordRowPlaysItsCourseAgain() throws Exception {
		// Stopping reports 10111, which gives the watch record its one row.
		controller.pause().stop();
		Idle.until(() -> record("10111") != null, 5000);
		home.findViewById(R.id.img_wd).performClick();
		Home.next(MineActivity.class).findViewById(R.id.iv_btn_water_record_mine).performClick();
		ListView rows = (ListView) Home.next(WatchRecordActivity.class).findViewById(R.id.lv_watch_record_mine);
		Idle.until(() -> rows.getChildCount() == 1, 5000);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		player = Home.next(VideoplayActivity.class);
		shadowOf((SurfaceView) player.findViewById(R.id.sv_videoplay)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
		ShadowLooper.idleMainLooper();
		// The data source must be 10111's own media address, and one 61-second idle then finishes
		// the player.
		assertEquals(DataSource.toDataSource("http://media.example:1500/video/10111.mp4"), shadowOf(mp).getDataSource());
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
	}

	private void key(int code) {
		player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Drains the looper so the key's effects are done before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** The user's watch record of the course, as the stand-in stored it from the play reports. */
	private static JsonElement record(String courseId) {
		// Null until OttServer holds any records for the user, so callers can poll with
		// Idle.until.
		if (!OttServer.user(ValueStatic.V_uid).has("records")) {
			return null;
		}
		for (JsonElement r : OttServer.user(ValueStatic.V_uid).getAsJsonArray("records")) {
			if (r.getAsJsonObject().get("id").getAsString().equals(courseId)) {
				return r;
			}
		}
		return null;
	}
}
