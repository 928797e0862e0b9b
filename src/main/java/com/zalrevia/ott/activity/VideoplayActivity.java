/*
 * Plays one course video, or a queue of courses taken from the application, in a full-screen
 * SurfaceView with a control bar driven by remote keys. Playback starts only when the surface is
 * ready (surfaceChanged sets svOk) and the player is prepared (onPrepared sets mpOk). play() is
 * called from both of those and from onResume, so whichever comes last starts the video. A
 * background thread counts idle seconds and posts progress and hide messages to a main-thread
 * Handler, and it parks on lock while the bar is hidden. When a queued course completes, the next
 * one gets a fresh MediaPlayer through initPlayer, and an empty queue leads to goOrder.
 */
package com.zalrevia.ott.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.util.file.UtilMac;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.string.UtilDate;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.MainThread;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.view.LoadSurfaceView;

import java.util.ArrayList;

public class VideoplayActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,DialogInterface.OnDismissListener {
	/**
	 * Message codes handled by the Handler built in initThread.
	 */
	private static final int HIDE_CONTROL_BAR=0;
	private static final int UPDATE_PROGRESS=1;
	private static final int FIT_SCREEN=2;
	/**
	 * Seconds without a key press or click before the control bar hides; the counting thread
	 * compares idleSeconds against it.
	 */
	private static final int timeMax=7;
	//views
	private ImageView iv_btn_play;
	private ImageView iv_play;
	private SurfaceView sv;
	private TextView tv_buffering;
	private TextView tv_progress;
	private TextView tv_total;
	private SeekBar seek;
	private LinearLayout controlBar;
	private FrameLayout bufferingView;
	private FrameLayout loading;
	private LoadSurfaceView loadSurface;
	private Dialog dialog;
	//data
	private MediaPlayer mp;
	/**
	 * svOk is set in surfaceChanged; mpOk is set in onPrepared and cleared in initPlayer and
	 * onRestart. Together they gate play, pause, seeking and clicks.
	 */
	private boolean svOk=false;
	private boolean mpOk=false;
	private boolean isControlBarShown=true;
	/**
	 * Loop flag for the control-bar thread, cleared only in onDestroy.
	 */
	private boolean isRun=true;
	/**
	 * True until the first play of the current course. While it is true, the loading views stay up
	 * and initPlayer leaves the display for surfaceChanged to attach.
	 */
	private boolean isFirst=true;
	/**
	 * Set when a course really completes; it blocks changeProgress until the next onPrepared.
	 */
	private boolean isFinish=false;
	/**
	 * The control-bar thread waits on this while the bar is hidden. showControlBar and onDestroy notify
	 * it.
	 */
	private Object lock=new Object();
	/**
	 * Written by both the counting thread and the main thread: incremented once per tick, and
	 * reset by keys, clicks and on reaching timeMax.
	 */
	private int idleSeconds=0;
	private CourseEntity course;
	/**
	 * When true, onResume acquires the wake lock.
	 */
	private boolean iswakeLock=true;
	private PowerManager.WakeLock wakeLock;
	private PackCourseAndPayfor playQueue;
	/**
	 * Playback position in ms saved in onPause and sent with each progress report.
	 */
	public int currentSeek=0;
	/**
	 * Report status: 0 while a course plays, 1 once it completed, -1 when reading the position in
	 * onPause threw.
	 */
	public int type=0;
	private PlayerListener listener;
	private Handler handler;
	/**
	 * From the intent extra. When set, no progress reports are sent and completion finishes the
	 * activity instead of advancing the queue.
	 */
	private boolean isWatchRecord=false;
	//其他
	private boolean isOnStop=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题栏 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
		setContentView(R.layout.activity_video_play);
		isUnifyProgressing=true;
		// init builds the views and starts preparing the player; initThread then creates the
		// handler that key handling and the counting thread post to.
		init();
		initThread();
	}
	//--------------------------------------------重写了基类实现------------------------------------
	public void hasConnect() {
	}
	public void disConnect() {
	}
	//--------------------------------------------线程初始化----------------------------------------
	private void initThread() {
		 // Created on the main thread, so every view change from the counting thread goes through
		 // here.
		 handler=new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_CONTROL_BAR://隐藏控制条
					isControlBarShown=false;
					controlBar.setVisibility(View.INVISIBLE);
					break;
				case UPDATE_PROGRESS://更新控制条进度
					// Clamped to the bar's max (the duration): at max 60000 and position 60120,
					// the bar shows 60000.
					if(mp.getCurrentPosition()>=seek.getMax()){
						seek.setProgress(seek.getMax());
						tv_progress.setText(UtilDate.dateFormat(seek.getMax()));
					}else{
						seek.setProgress(mp.getCurrentPosition());
						tv_progress.setText(UtilDate.dateFormat(mp.getCurrentPosition()));
					}
					break;
				case FIT_SCREEN:
					try {
						// Re-attaches the player's output to the surface holder.
						mp.setDisplay(sv.getHolder());
						Logger.i("info-videoActivity-scaling-video", "拉伸！！！");
					} catch (Exception e) {
						Logger.e("info-videoActivity-scaling-video", e);
					}
					break;
				}
			}
		};
		
		//循环控制线程，超过七秒隐藏控制条
		new BaseThread(){
			public void run() {
				super.run();
				// While the bar is shown, this loop ticks once per second. While it is hidden, the
				// thread blocks on lock until showControlBar or onDestroy notifies it. Without the
				// notify in onDestroy the thread would stay parked and never see isRun become
				// false.
				while (isRun) {
					if(isControlBarShown){//执行
						// Counts only once both surface and player are ready, so loading time
						// never counts toward hiding the bar.
						if(svOk&&mpOk){
							idleSeconds++;
							try {
								if(mp.isPlaying()){
									Message.obtain(handler, UPDATE_PROGRESS).sendToTarget();
								}
							} catch (IllegalStateException e) {
								// The main thread released this player (next course or destroy)
								// after the check above.
							}
							if(idleSeconds>=timeMax){
								idleSeconds=0;
								Message.obtain(handler, HIDE_CONTROL_BAR).sendToTarget();
							}
						}
						// One tick per second while the bar is shown, even before playback is
						// ready.
						UtilSleep.sleep(1000);
					}else{//挂起
						synchronized (lock) {
							try {
								// Checked again under the lock, so a notify sent after the check
								// above is not lost.
								if(!isControlBarShown&&isRun){
									lock.wait();
								}
							} catch (InterruptedException e) {
							}
						}
					}
				}
				Logger.i("info-progress", "获取进度线程关闭！");
			};
		}.start();
		
	}
	//------------------------------------------监听事件-------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Any key down resets the idle count, so the bar stays visible while keys are pressed.
		if(event.getAction()!=KeyEvent.ACTION_UP){
			idleSeconds=0;
			// Back first hides the bar; with the bar hidden, it asks whether to leave. Returning
			// true keeps the system from finishing the activity directly.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(isControlBarShown){
					Message.obtain(handler, HIDE_CONTROL_BAR).sendToTarget();
				}else{
					showDialog();
				}
				flag=true;
			}else{
				// With the bar hidden, a non-back key only shows the bar; flag stays false.
				if(!isControlBarShown){
					showControlBar();
				}else{
					if(mpOk&&svOk){
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							// Left and right seek 5 seconds back or forward.
							changeProgress(-5*1000);
							flag=true;
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							changeProgress(5*1000);
							flag=true;
							break;
						// These keys stay unconsumed (flag false), so the system handles them as
						// usual.
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_UP:
						case KeyEvent.KEYCODE_DPAD_DOWN:
							break;
						}
					}
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * The dialog is built once and reused. Playback pauses before it shows, and any dismissal
	 * resumes it through onDismiss; the yes button also finishes the activity.
	 */
	private void showDialog() {
		if(dialog==null){
			dialog=UtilDialog.createVideo(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_yes_dialog:
						dialog.dismiss();
						finish();
						break;
					case R.id.bt_no_dialog:
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.setOnDismissListener(this);
		}
		pause();
		dialog.show();
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resumes only if both parts are ready and the player is not already playing.
		play();
	}


	/**
	 * offset is in ms. The target is clamped to the range 0
	 * to the duration. At 3000 ms, -5000 gives -2000, which becomes 0. At 58000 of 60000, +5000
	 * gives 63000, which becomes 60000. The buffering view stays visible until onSeekComplete.
	 */
	private void changeProgress(int offset) {
		if(!isFinish){
			if(svOk&&mpOk){
				int current=mp.getCurrentPosition();
				offset+=current;
				if(offset<0){
					offset=0;
				}else if(offset>seek.getMax()){
					offset=seek.getMax();
				}
				mp.seekTo(offset);
				// Hidden again by onSeekComplete.
				bufferingView.setVisibility(View.VISIBLE);
				// Refreshes the bar now instead of waiting for the next tick.
				Message.obtain(handler, UPDATE_PROGRESS).sendToTarget();
			}
		}
	}
	
	/**
	 * The flag is set before notify, so the woken thread re-reads it as shown and resumes ticking.
	 * Focus moves to the play button.
	 */
	private void showControlBar() {
		isControlBarShown=true;
		controlBar.setVisibility(View.VISIBLE);
		iv_btn_play.requestFocus();
		synchronized (lock) {
			lock.notify();
		}
	}
	//-----------------------------------初始化界面------------------------------------------------
	@SuppressLint("NewApi")
	private void init() {
		currentSeek=0;
		type=0;
		iv_play = (ImageView)findViewById(R.id.iv_play_big_videoplay);
		// A null queue means a single course, taken from getCourse.
		playQueue=((MyApp)getApplication()).getPlayQueue();
		if(playQueue==null){
			course=((MyApp)getApplication()).getCourse();
		}else{
			try {
				Logger.i("info-Videoplay-连续播放", "连续个数:"+playQueue.getCourseList().size());
				// Removes the course from the shared list, so onCompletion continues with the
				// rest.
				course=playQueue.getCourseList().remove(0);
			} catch (Exception e) {
				// No course left in the queue: nothing to play.
				Logger.e("info-Videoplay-连续播放", e);
				finish();
				return;
			}
		}
		isWatchRecord=getIntent().getBooleanExtra("is_watch_record", false);
		UtilCount.onEvent(this, "5", course.getCode());
		bufferingView=(FrameLayout) findViewById(R.id.fl_progress_videoplay);
		tv_buffering=(TextView) findViewById(R.id.tv_progress_video_play);
		tv_progress=(TextView) findViewById(R.id.tv_current_progress);
		tv_total=(TextView) findViewById(R.id.tv_total_progress);
		sv=(SurfaceView) findViewById(R.id.sv_videoplay);
		iv_btn_play=(ImageView) findViewById(R.id.img_play_videoplay);
		loading=(FrameLayout) findViewById(R.id.fl_loading_videoplay);
		loadSurface=(LoadSurfaceView) findViewById(R.id.loadSurfaceView1);
		int screenWidth=UtilMac.getScreenInfo(this).getScreenWidth();
		loadSurface.setScreenWidth(screenWidth);
		// The loading views stay visible until the first play() of the course.
		loading.setVisibility(View.VISIBLE);
		seek=(SeekBar) findViewById(R.id.sb_progress_videoplay);
		controlBar=(LinearLayout) findViewById(R.id.ll_contolBar);
		// surfaceChanged is where the display is attached and svOk is set.
		sv.getHolder().addCallback(this);
		sv.getHolder().setKeepScreenOn(true);
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		iv_btn_play.setOnClickListener(this);
		// On failure, such as a bad data source, the error is only logged; mpOk stays false, so
		// playback never starts and the loading views stay up.
		try {
			initPlayer();
		} catch (Exception e) {
			Logger.e("info-MediaPlay", e);
		}
	}
	@SuppressLint("NewApi")
	private void initPlayer() throws Exception{
		// Cleared first, so play, pause and seeking ignore the player until onPrepared.
		mpOk=false;
		if(mp!=null){
			// The old player's listeners are removed before release, so its callbacks no longer
			// reach the shared PlayerListener.
			clearMediaPlayerListener();
			//清除屏幕以及视频资源
			mp.setDisplay(null);
			mp.reset();
			mp.release();
		}
		mp=new MediaPlayer();
		setMediaPlayerListener();
		mp.setDataSource(course.getVideoUrl());
		// Returns at once; onPrepared later sets mpOk and calls play.
		mp.prepareAsync();
		// For the first course the surface may not exist yet, so surfaceChanged attaches it. Later
		// courses reuse the surface that already exists.
		if(!isFirst){
			try {
				mp.setDisplay(sv.getHolder());
				mp.setScreenOnWhilePlaying(true);
			} catch (Exception e) {
				Logger.e("info-videoPlay-fullsreen-setting", "无法拉伸视频");
				Logger.e("info-videoPlay-fullsreen-setting", e);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		mp.stop();
		// currentSeek was saved in onPause, which runs before onStop.
		if(!isWatchRecord){
			Runnable task=new Runnable() {
				@Override
				public void run() {
					UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(8,course.getId(),currentSeek+"",type+""),"info-Videoplay-onstop",3,2000);
				}
			};
			MainThread.addTask(task);
		}
		// Until onRestart, onCompletion releases the player instead of advancing the queue.
		isOnStop=true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the player: it is prepared again, and onPrepared plays it.
		isOnStop=false;
		mpOk=false;
		// The player was stopped, so it must be prepared before it can play again.
		mp.prepareAsync();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before notify, so the woken thread leaves its loop.
		isRun=false;
		synchronized (lock) {
			lock.notify();
		}
		clearMediaPlayerListener();
		if(mp!=null){
			mp.release();
		}
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	private void setMediaPlayerListener() {
		// One PlayerListener is shared by every player this activity creates.
		if(listener==null){
			listener=new PlayerListener();
		}
		mp.setOnSeekCompleteListener(listener);//seek完成接口
		mp.setOnInfoListener(listener);//缓冲信息接口，主要是视频缓冲开始与结束的信息在这里面提供
		mp.setOnPreparedListener(listener);//视频准备完成接口，在这个方法内可以进行seek和start操作
		mp.setOnErrorListener(listener);//发生在播放过程中的错误接口
		mp.setOnCompletionListener(listener);//播放完成接口
		mp.setOnBufferingUpdateListener(listener);//缓冲进度接口
	}
	/**
	 * 清除播放监听
	 */
	private void clearMediaPlayerListener() {
		if(mp!=null){
			mp.setOnSeekCompleteListener(null);
			mp.setOnInfoListener(null);
			mp.setOnPreparedListener(null);
			mp.setOnErrorListener(null);
			mp.setOnCompletionListener(null);
			mp.setOnBufferingUpdateListener(null);
		}
	}
	//-------------------------------------------控制事件-------------------------------------------
	@Override
	public void onClick(View v) {
		// The play button toggles playback and is ignored until both parts are ready.
		if(svOk&&mpOk){
			idleSeconds=0;
			if(mp.isPlaying()){
				pause();
			}else{
				play();
			}
		}
	}
	//--------------------------------View方法----------------------------------------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// May run more than once. Each call re-attaches the holder, and play() does nothing if the
		// video is already playing.
		mp.setDisplay(holder);
		svOk=true;
		play();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A new wake lock is made on each resume and released in onPause; it keeps the screen
		// bright during playback.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
		if (iswakeLock) {
			wakeLock.acquire();
		}
		// Resumes after the pause in onPause; it does nothing until both parts are ready.
		play();
	}
	//--------------------------------------视频方法-------------------------------------------------
	/**
	 * 开始播放
	 */
	private boolean play() {
		if(svOk&&mpOk){
			// The first play of a course hides the loading views and marks the course played;
			// onCompletion accepts a completion only for a played course.
			if(isFirst){
				loadSurface.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				isFirst=false;
				course.setPlayed(true);
			}
			// Returns true only when this call started playback.
			if(!mp.isPlaying()){
				mp.start();
				iv_play.setVisibility(View.INVISIBLE);
				iv_btn_play.setImageResource(R.drawable.pause);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 暂停播放
	 */
	private boolean pause(){
		if(svOk&&mpOk){
			// Returns true only when this call paused playback.
			if(mp.isPlaying()){
				mp.pause();
				iv_btn_play.setImageResource(R.drawable.play);
				iv_play.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(wakeLock!=null){
			wakeLock.release();
		}
		if(mp!=null){
			try {
				// Saved for the report in onStop; if the read throws, type -1 marks the report.
				currentSeek=mp.getCurrentPosition();
			} catch (Exception e) {
				type=-1;
			}
		}
		pause();
	}
	//----------------------------自定义类-----------------------------------------------------
	private final  class PlayerListener implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer call onCompletion next, where the remaining-time
			// check below usually ignores it.
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer player) {
			Logger.i("info-MediaPlayer", "onPrepared触发了");
			mpOk=true;
			isFinish=false;
			tv_total.setText(UtilDate.dateFormat(mp.getDuration()));//初始化视频时间
			// The bar's range is the duration in ms, which the clamps in changeProgress and the
			// handler rely on.
			seek.setMax(mp.getDuration());//初始化进度条最值
			play();
		}
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				bufferingView.setVisibility(View.VISIBLE);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				bufferingView.setVisibility(View.INVISIBLE);
				break;
			}
			return false;
		}
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			bufferingView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			Logger.i("info-MediaPlayer", "onCompletion触发了");
			if(isOnStop){
				player.release();
			}else{
				// A completion is accepted only within 4000 ms of the end. At duration 60000 and
				// position 57000, remaining is 3000 and it is accepted; at position 50000,
				// remaining is 10000 and it is ignored.
				int remaining=player.getDuration()-player.getCurrentPosition();
				if(remaining>4000){
					Logger.i("info-videoActivity-onCompletion", "onCompletion被拦截!");
				}else if(!course.isPlayed()){
					Logger.i("info-videoActivity-onCompletion", "onCompletion被拦截!!");
				}else{
					// isFinish blocks seeking, and type 1 marks the course as completed in
					// reports.
					isFinish=true;
					type=1;
					if(isWatchRecord){
						finish();
					}else{
						if(playQueue!=null){
							ArrayList<CourseEntity> list=playQueue.getCourseList();
							if(list.size()>0){
								if(!isWatchRecord){
									// Built now: course moves on to the next course below, before the task runs.
									final String report=UtilgetValue.getQuestStr(8,course.getId(),currentSeek+"",type+"");
									Runnable task=new Runnable() {
										@Override
										public void run() {
											UtilNet.getResponseFromUrlByGET(report,"info-Videoplay-onstop",3,2000);
										}
									};
									MainThread.addTask(task);
								}
							}
							if(!list.isEmpty()){
								// Tries the next courses in turn until one initPlayer call
								// succeeds. Each failure shows a toast and drops that course; if
								// all fail, goOrder runs.
								while (list.size()>0) {
									course=list.remove(0);
									try {
										loading.setVisibility(View.VISIBLE);
										loadSurface.setVisibility(View.VISIBLE);
										initPlayer();
										// Set after initPlayer, so initPlayer still attaches the
										// display (isFirst was false), and the new course's first
										// play hides the loading views again. The new course is not
										// completed yet (type 0).
										isFirst=true;
										type=0;
										Logger.i("info-MediaPlayer", "剩余视频个数"+list.size());
										return;
									} catch (Exception e) {
										Logger.e("info-MediaPlayer", e);
										UtilToast.showToast(VideoplayActivity.this,"抱歉!无法加载视频");
									}
								}
								goOrder();
							}else{
								goOrder();
							}
						}
						// Reached with no queue, or when the queue is used up; the task reads
						// course when it runs.
						if(!isWatchRecord){
							Runnable task=new Runnable() {
								@Override
								public void run() {
									UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(8,course.getId(),currentSeek+"",type+""),"info-Videoplay-onstop",3,2000);
								}
							};
							MainThread.addTask(task);
						}
					}
				}
			}
		}
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Shows the buffered amount as a percentage.
			tv_buffering.setText(percent + "%");
		}
		
	}

	/**
	 * If the queue carries a payfor object, it is handed to the application and PayforActivity
	 * opens; the activity finishes in both cases.
	 */
	public void goOrder() {
		if(playQueue!=null&&playQueue.getPayfor()!=null){
			((MyApp)getApplication()).setPayfor(playQueue.getPayfor());
			Intent intent=new Intent(VideoplayActivity.this, PayforActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together.
	 */
	private void full(boolean enable) {
	    if (enable) {
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        getWindow().setAttributes(lp);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    } else {
	        WindowManager.LayoutParams attr = getWindow().getAttributes();
	        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setAttributes(attr);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    }
	}
}
