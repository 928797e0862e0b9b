/*
 * Builds its screen in code: a full-size SurfaceView with the video name over its top-left corner.
 * It prepares one MediaPlayer asynchronously from the cloud play URL, built from CourseFragment's
 * user id and key. The type field, read by the OK key and by onStop, changes from -1 to 0 when the
 * player is prepared and starts. It changes to 1 on completion, which also closes the screen.
 * onDestroy releases the player.
 */
package com.zalrevia.ott.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lecloud.common.cde.LeCloud;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.fragment.CourseFragment;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.thread.MainThread;
import com.zalrevia.ott.value.UtilgetValue;

/**
 * Plays a course from the video cloud: the extra VIDEOID is its cloud video id, VIDEONAME its name
 * and COURSEID the course whose play position is reported on leaving, as VideoplayActivity does
 * (type 0 playing, 1 completed, -1 position unknown). OK pauses and resumes.
 */
public class LeTvPlayerAct extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private final MediaPlayer mp = new MediaPlayer();
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUnifyProgressing = true;
		FrameLayout root = new FrameLayout(this);
		SurfaceView sv = new SurfaceView(this);
		root.addView(sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView name = new TextView(this);
		name.setText(getIntent().getStringExtra("VIDEONAME"));
		name.setTextSize(24);
		root.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		setContentView(root);
		// The display is attached in surfaceCreated, apart from preparation, so the surface and
		// the player may become ready in either order.
		sv.getHolder().addCallback(this);
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		// When the URL cannot be built or the data source is rejected, the error is only logged.
		// onPrepared then never runs and type stays -1, so onStop reports position "0" with type
		// "-1".
		try {
			mp.setDataSource(LeCloud.getPlayUrl(CourseFragment.Letv_UserId, CourseFragment.Letv_UserKey,
					getIntent().getStringExtra("VIDEOID")));
			mp.prepareAsync();
		} catch (Exception e) {
			Logger.e("info-letv-play", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mp.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		type = 0;
		player.start();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		type = 1;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mp.isPlaying()) {
				mp.pause();
			} else if (type == 0) {
				mp.start();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		final String courseId = getIntent().getStringExtra("COURSEID");
		// Reads the position only while type is 0; in every other state it sends "0". The values
		// are captured here because the task runs later, possibly after onDestroy has released the
		// player.
		final String position = type == 0 ? String.valueOf(mp.getCurrentPosition()) : "0";
		final String reported = String.valueOf(type);
		// The GET to request string 8 is handed to MainThread.addTask instead of being run inside
		// onStop.
		MainThread.addTask(new Runnable() {
			@Override
			public void run() {
				UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(8, courseId, position, reported), "info-letv-onstop", 3, 2000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the activity goes, and mp is final, so nothing may use it
		// after this point.
		mp.release();
		super.onDestroy();
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}
}
