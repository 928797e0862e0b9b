/*
 * Walks the Mine screen and the screens it opens: points and title, the points ranking, the watch
 * record and phone binding. Tests change the user on OttServer, open a screen, wait for its
 * asynchronous load and compare what it shows. The watch record test first finds the record empty,
 * then plays a course in LeTvPlayerAct so that stopping it stores a record, and reopens the record
 * screen to find the row and replay it.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.Screens;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	@Test
	public void pointsRankingAndTheWatchRecordOfWhatWasPlayed() throws Exception {
		Home.open().findViewById(R.id.img_wd).performClick();
		// The points are set after the click but before MineActivity is taken with Home.next, and
		// the screen's load must then read 42.
		OttServer.user(ValueStatic.V_uid).addProperty("integral", "42");
		MineActivity mine = Home.next(MineActivity.class);
		Idle.until(() -> "42".equals(text(mine, R.id.tv_integral_mine)), 5000);
		// 42 points must earn this title.
		assertEquals("小鱼小虾", text(mine, R.id.tv_achievement_mine));

		mine.findViewById(R.id.iv_btn_honor_mine).performClick();
		IntegralRangingActivity ranking = Home.next(IntegralRangingActivity.class);
		ListView top = (ListView) ranking.findViewById(R.id.lv_integral_mine);
		Idle.until(() -> top.getChildCount() > 0, 5000);
		// With 42 points the user ranks fourth, and the first row lists rank 1 with its own two
		// texts.
		assertEquals("我的排名: 4", text(ranking, R.id.tv_my1_integral_view));
		assertEquals("我的积分: 42", text(ranking, R.id.tv_my2_integral_view));
		assertEquals("[1, 13900000001, 860]", Screens.texts(top.getChildAt(0)).toString());

		mine.findViewById(R.id.iv_btn_water_record_mine).performClick();
		WatchRecordActivity none = Home.next(WatchRecordActivity.class);
		// With nothing played yet, the empty view is shown.
		Idle.until(() -> none.findViewById(R.id.empty_watch_record_mine).isShown(), 5000);

		// Every media source reports 60000 ms, and the create listener keeps the player
		// LeTvPlayerAct builds so its state can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		MediaPlayer[] played = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> played[0] = created);
		Intent cloud = new Intent(RuntimeEnvironment.getApplication(), LeTvPlayerAct.class);
		cloud.putExtra("VIDEONAME", "Hello").putExtra("VIDEOID", "le20111").putExtra("COURSEID", "20111");
		ActivityController<LeTvPlayerAct> player = Robolectric.buildActivity(LeTvPlayerAct.class, cloud).setup();
		// Draining the main looper lets the player prepare and start before isPlaying is read.
		ShadowLooper.idleMainLooper();
		assertTrue(played[0].isPlaying());
		assertEquals("[Hello]", Screens.texts(player.get().getWindow().getDecorView()).toString());
		// Pausing and stopping sends the play report; the wait ends once OttServer holds a records
		// entry for the user.
		player.pause().stop();
		Idle.until(() -> OttServer.user(ValueStatic.V_uid).has("records"), 5000);

		mine.findViewById(R.id.iv_btn_water_record_mine).performClick();
		WatchRecordActivity record = Home.next(WatchRecordActivity.class);
		ListView rows = (ListView) record.findViewById(R.id.lv_watch_record_mine);
		// The record now lists the one course played, with its name and a time in yyyy-MM-dd HH:mm
		// form.
		Idle.until(() -> rows.getChildCount() == 1, 5000);
		assertEquals("Hello", Screens.texts(rows.getChildAt(0)).get(0));
		assertTrue(Screens.texts(rows.getChildAt(0)).get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Clicking the row replays it in LeTvPlayerAct with the same video id.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("le20111", Home.started(LeTvPlayerAct.class).getStringExtra("VIDEOID"));
	}

	@Test
	public void bindPhoneChecksTheNumberStoresANewOneAndAddsPoints() throws Exception {
		Home.open().findViewById(R.id.img_wd).performClick();
		MineActivity mine = Home.next(MineActivity.class);
		// A new user starts at 5 points.
		Idle.until(() -> "5".equals(text(mine, R.id.tv_integral_mine)), 5000);
		// An empty number is refused with an error on the field, and a ten digit one with a length
		// error.
		EditText phone = bind(mine, "");
		assertEquals("手机号不能为空", phone.getError().toString());
		bind(mine, "1371234567");
		assertEquals("手机号位数不对", phone.getError().toString());

		// An eleven digit number is stored on OttServer and raises the points from 5 to 25, a gain
		// of 20.
		bind(mine, "13712345678");
		Idle.until(() -> "25".equals(text(mine, R.id.tv_integral_mine)), 5000);
		assertEquals("13712345678", OttServer.user(ValueStatic.V_uid).get("phone").getAsString());
		// After another OK press without typing, the latest toast reads success and the dialog is
		// closed.
		bind(mine, null);
		assertEquals("绑定成功!", popup());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Binding this number fails with the retry toast, and the stored phone and points stay as
		// they were.
		bind(mine, "13800000000");
		Idle.until(() -> "绑定失败，请重试!".equals(popup()), 5000);
		assertEquals("13712345678", OttServer.user(ValueStatic.V_uid).get("phone").getAsString());
		assertEquals("25", OttServer.user(ValueStatic.V_uid).get("integral").getAsString());
	}

	/** Opens the bind dialog, types number into it (unless null) and presses OK. */
	private static EditText bind(MineActivity mine, String number) {
		mine.findViewById(R.id.iv_btn_bind_phone_mine).performClick();
		// The dialog is read as the latest one, so it must be the one the click just showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.et_dialog_bind_phone);
		if (number != null) {
			phone.setText(number);
		}
		dialog.findViewById(R.id.bt_yes_bind_phone_dialog).performClick();
		return phone;
	}

	private static String popup() {
		// Returns null when no toast has been shown, otherwise all texts in the toast's view
		// joined.
		return ShadowToast.getLatestToast() == null ? null : String.join("", Screens.texts(ShadowToast.getLatestToast().getView()));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
