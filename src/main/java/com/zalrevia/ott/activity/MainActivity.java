/*
 * Runs the home screen: seven tiles open other screens when clicked and animate while focused, and
 * a UFO image opens a web page when it is enabled. Two background threads post messages to the
 * shared handler. One flashes a random decorative image; the other rotates ads through two
 * fragments. Both loop while isRun is true and wait on lock while isPause is set: onPause sets the
 * flag, onResume clears it and notifies, and onDestroy clears isRun and wakes them so they end.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lecloud.common.cde.LeCloud;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.AD;
import com.zalrevia.ott.fragment.AdFragment;
import com.zalrevia.ott.util.anim.UtilAnim;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.util.view.UtilPopWin;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import java.util.ArrayList;
import java.util.Random;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = "MainActivity_lesheng_info";
	private static final int FOCUS = 0x002;
	/**
	 * Milliseconds the decorative loop waits after stopping an animation, so one cycle lasts about
	 * 2000 + 4000 = 6000 ms.
	 */
	private static final int anim_interval = 4000;

	/**
	 * Tile ids in focus order; init uses index 1 for the UFO's left neighbour and index 2 for
	 * initial focus.
	 */
	private int[] btns = { R.id.img_ysxt, R.id.img_dmc, R.id.img_qwxt, R.id.img_mdg, R.id.img_sd, R.id.img_cx,
			R.id.img_wd };
	private ImageView iv_logo;
	private ImageView iv_ufo;
	/**
	 * The random loop picks an index from 0 to 2 into this array and sends it as arg1 of messages
	 * 1 and 2.
	 */
	private ImageView[] iv_anim;
	/**
	 * Milliseconds between ad swaps.
	 */
	private static final int ad_interval = 5000;
	
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
	 * while it is set exits.
	 */
	private boolean isExit = false;
	private boolean isRun = true;
	private boolean isPause = false;
	/**
	 * onResume runs on every return to this screen, so this keeps the popup to once per activity
	 * instance.
	 */
	private boolean isAdd;//是否已提示登录积分
	/**
	 * Monitor shared by both worker threads; onResume and onDestroy call notifyAll on it to
	 * release them.
	 */
	private Object lock = new Object();
	/**
	 * Index into UtilJson.list_ad of the ad last chosen; only the rotation thread advances it, so
	 * with one ad it stays -1.
	 */
	private int currentAD = -1;
	/**
	 * With two fragments, the rotation thread fills one while the other is attached, then swaps
	 * them.
	 */
	private AdFragment[] adFragments;
	private ChangeUserListener changeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LeCloud.init(this);
		isUnifyProgressing = true;
		UtilToast.init(this);
		UtilCount.onEvent(this, "1", "enter_home_page_count");
		initAnim();
		init();
		initAD();
	}

	// 初始化动画
	private void initAnim() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_ufo = (ImageView) findViewById(R.id.iv_ufo);
		iv_anim = new ImageView[3];
		iv_anim[0] = (ImageView) findViewById(R.id.iv_ddh_activity_main);
		iv_anim[1] = (ImageView) findViewById(R.id.iv_tz_activity_main);
		iv_anim[2] = (ImageView) findViewById(R.id.iv_xz_activity_main);

		// 随机开启动画
		new BaseThread() {
			Random random = new Random();

			@Override
			public void run() {
				super.run();
				while (isRun) {
					// The same index goes into the start and stop messages, so the view that
					// starts animating is the one stopped.
					int i = random.nextInt(3);
					Message.obtain(handler, 1, i, i).sendToTarget();
					UtilSleep.sleep(2000);
					Message.obtain(handler, 2, i, i).sendToTarget();
					UtilSleep.sleep(anim_interval);
					// Pause is checked only after a full cycle, so a worker can keep posting for
					// up to about 6 s after onPause.
					while(isPause){
						synchronized (lock) {
							try {
								// Checked again under the lock, so a notify sent after the check
								// above is not lost.
								if(isPause){
									lock.wait();
								}
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 初始化广告位
	 */
	private void initAD() {
		final ArrayList<AD> list = UtilJson.list_ad;
		if (list != null && list.size() > 0) {
			if (list.size() > 1) {
				// Only the first two ads get fragments here; the thread refills these two for
				// every later ad.
				adFragments = new AdFragment[2];
				for (int i = 0; i < adFragments.length; i++) {
					adFragments[i] = AdFragment.getInstance(list.get(i));
				}
			} else {
				adFragments = new AdFragment[1];
				// If building the fragment throws, the method logs and returns, leaving the ad
				// slot empty.
				try{
					adFragments[0] = AdFragment.getInstance(list.get(0));
				}catch(Exception e){
					Logger.w("info-MainActivity-initAD", "非正常退出，或者，没有广告信息");
					return;
				}
			}
			// 单条广告
			if (list.size() == 1) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.img_cx_inner, adFragments[0]);
				ft.commitAllowingStateLoss();
			} else {
				new BaseThread() {
					// i % 2 alternates the fragment to refill: 0, 1, 0, 1.
					int i = -1;

					@Override
					public void run() {
						super.run();
						while (isRun) {
							i++;
							// With three ads currentAD runs 0, 1, 2, 0, 1 while the fragments
							// alternate, so fragment 0 shows ads 0, 2, 1 in turn.
							currentAD++;
							if (currentAD >= list.size()) {
								currentAD = 0;
							}
							// The fragment is filled on this worker thread before the handler
							// attaches it on the main thread.
							adFragments[i % 2].setAd(list.get(currentAD));
							try {
								Message.obtain(handler, 575775, i % 2, 0)
										.sendToTarget();
							} catch (Exception e) {
								Logger.w("info-main-ad", e);
							}
							UtilSleep.sleep(ad_interval);
							
							while(isPause){
								synchronized (lock) {
									try {
										if(isPause){
											lock.wait();
										}
									} catch (InterruptedException e) {
									}
								}
							}
						}
					}
				}.start();
			}
		}
	}

	private View firstFocus;

	/**
	 * 初始化布局、事件
	 */
	private void init() {
		for (int i = 0; i < btns.length; i++) {
			View v = setClickAndFocusListener(btns[i]);
			// When the UFO can take focus, pressing left from the second tile moves focus to it.
			if(i == 1){
				if(UtilJson.ufoIsFocuseable){
					v.setNextFocusLeftId(R.id.iv_ufo);
				}
			}
			if(i == 2){
				firstFocus = v;
			}
		}
		
		if(UtilJson.ufoIsFocuseable){
			// 宇宙飞船
			ImageView ufo = (ImageView) findViewById(R.id.iv_ufo);
			ufo.setFocusable(true);
			ufo.setOnClickListener(this);
		}else{
			ImageView ufo = (ImageView) findViewById(R.id.iv_ufo);
			ufo.setFocusable(false);
			// Removing the listener keeps a non-focusable UFO from opening the web page.
			ufo.setOnClickListener(null);
		}
		// firstFocus is the third entry of btns, so initial focus lands there. btns needs at least
		// three entries.
		firstFocus.requestFocus();
	}

	/**
	 * 设置View点击 和 焦点监听器
	 */
	private View setClickAndFocusListener(int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		v.setOnFocusChangeListener(this);
		return v;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Workers see this flag only at the end of their current cycle.
		isPause = true;
		try{
		// getAnimation returns null when no animation is set, so the exception is swallowed and
		// the view is still cleared.
		iv_logo.getAnimation().cancel();
		}catch(Exception e){}
		iv_logo.setAnimation(null);
		iv_logo.setVisibility(View.INVISIBLE);
		try{
		iv_ufo.getAnimation().cancel();
		}catch(Exception e){}
		iv_ufo.setAnimation(null);
		iv_ufo.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isAdd){
			// A visit count of 1 gives the single-login text; higher counts give the
			// consecutive-days text.
			if("1".equals(UtilJson.user.getFlag())){
				String str = "";
				if(UtilJson.user.getVisitCount() == 1){
					str = "登陆!积分+" + UtilJson.user.getLoginIntegral();
				}else{
					str = "连续"+UtilJson.user.getVisitCount()+"天登陆!!!\n\t积分+" + UtilJson.user.getLoginIntegral();
				}
				UtilPopWin.showAt(getApplicationContext(),str,0.6335f,0.1184f);
				isAdd=true;
			}
		}
		// Cleared before notifyAll, so woken threads see false and leave their pause loops.
		isPause = false;
		// After 500 ms the logo animates; its end callback starts the UFO animation, so the UFO
		// appears only when the logo finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.anim_logo_main);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						iv_logo.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 开始ufo动画
						iv_ufo.setVisibility(View.VISIBLE);
						iv_ufo.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.ufo_main));
					}
				});
				iv_logo.startAnimation(anim);
			}
		}, 500);
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LeCloud.destory();
		// With isRun false and isPause false, a waiting worker wakes, skips its pause loop and
		// ends its main loop.
		isRun = false;
		isPause = false;
		synchronized (lock) {
			lock.notifyAll();
		}
		Logger.e("info-11111111111", "主界面销毁");
		UtilCount.onEvent(this, "1", "ott_exit");
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}

	@Override
	public void onClick(View v) {
		// Defaults to CategoryActivity; the four category tiles pass categoryID 1 to 4, and the
		// other tiles change the target class.
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, CategoryActivity.class);
		switch (v.getId()) {
		case R.id.img_ysxt:// 艺术学堂
			intent.putExtra("categoryID", "1");
			UtilCount.onEvent(this, "2", "shouye_yishu_click_count");
			break;
		case R.id.img_dmc:// 动漫城
			intent.putExtra("categoryID", "2");
			UtilCount.onEvent(this, "2", "shouye_dongman_click_count");
			break;
		case R.id.img_qwxt:// 趣味小天
			intent.putExtra("categoryID", "3");
			UtilCount.onEvent(this, "2", "shouye_quwei_click_count");
			break;
		case R.id.img_mdg:// 明德馆
			intent.putExtra("categoryID", "4");
			UtilCount.onEvent(this, "2", "shouye_mingde_click_count");
			break;
		case R.id.img_sd:// 商店
			intent.setClass(MainActivity.this, ShopActivity.class);
			UtilCount.onEvent(this, "2", "shouye_shangdian_click_count");
			break;
		case R.id.img_cx:// 促销
			intent.setClass(MainActivity.this, CourseActivity.class);
			// The null (no ads loaded, as initAD allows) and empty check must come before the list
			// lookup below.
			if (UtilJson.list_ad == null || UtilJson.list_ad.size() == 0) {
				Logger.w("info-MainActivity-onClick-cx", "没有广告数据");
				return;
			}
			// 只有一条广告时不轮播，当前下标仍为-1
			int adIndex = currentAD < 0 ? 0 : currentAD;
			// unitID is that of the ad the rotation thread chose most recently.
			intent.putExtra("unitID",
					UtilJson.list_ad.get(adIndex).getUnitId());
			UtilCount.onEvent(this, "2", "shouye_cuxiao_click_count");
			break;
		case R.id.img_wd:// 我的
			intent.setClass(MainActivity.this, MineActivity.class);
			UtilCount.onEvent(this, "2", "shouye_wode_click_count");
			break;
		case R.id.iv_ufo:// ufo
			// The suffix starts with &, so webviewUrl is expected to already carry a query string.
			intent.putExtra("webview_url", UtilJson.webviewUrl
					+ "&userId=" + ValueStatic.V_uid + "&dpi="
					+ ValueStatic.V_dpi);
			intent.setClass(MainActivity.this, WebViewActivity.class);
			UtilCount.onEvent(this, "2", "shouye_ufo_click_count");
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {// 获得焦点 开启动画
			// The cast means every view given this listener must be an ImageView.
			UtilAnim.startAnim((ImageView) v);
		} else {// 失去焦点 关闭动画
			UtilAnim.stopAnim((ImageView) v);
		}
	}

	/**
	 * Handles results from openManagerView: 0 reloads the user data, 2 marks the callback on
	 * application and exits, and 4 only logs.
	 */
	private final class ChangeUserListener extends IDispatcherCallBack {
		/**
		 * Set by the download thread before it posts message 22, which the main thread reads.
		 */
		boolean isSuccess = false;
		@Override
		public void onFinished(int result, String message) {
			switch (result) {
			case 0: // 表示初始化成功
				Logger.i("info-changeUser", "初始化成功");
				updateUserID();
				break;
			case 2:
				application.isLSgameCallBack = true;
				exitSys();
				break;
			case 4:
				Logger.i("info-changeUser", "用户管理界面关闭");
				break;
			}
		}
		
		/**
		 * 切换用户。。。后,更新用户信息
		 */
		private void updateUserID(){
			new ThreadDownload(){
				@Override
				public void run() {
					super.run();
					String quest_url = UtilgetValue.getQuestStr(0);
					// Any exception while parsing or storing the new uid counts as failure.
					String result = UtilNet.getResponseFromUrlByGET(quest_url, "info-main-request", 5, 5000);
					try{
						UtilJson.parseHome(result);
						ValueStatic.V_uid = UtilJson.user.getUid();
						UtilSharedPreferences.put(MainActivity.this, "uid=", ValueStatic.V_uid);
						isSuccess=true;
					}catch(Exception e){
						Logger.e("info-changeUser", e);
						isSuccess=false;
					}
					// Sent on success and on failure, so the main thread shows one of the two
					// popups either way.
					Message.obtain(handler, 22).sendToTarget();
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back and gamepad B are consumed; other keys return false and are left to default
		// handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitMain();
			}
			break;
		default:
			flag = false;
			break;

		}
		return flag;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				UtilAnim.startAnim(iv_anim[msg.arg1]);
				break;
			case 2:
				UtilAnim.stopAnim(iv_anim[msg.arg1]);

				break;
			case 22:
				if(changeListener.isSuccess){
					UtilPopWin.showCentered(MainActivity.this, "用户切换成功!");
				}else{
					UtilPopWin.showCentered(MainActivity.this, "用户切换失败，请重新进入应用!");
				}
				break;
			case 575775:
				// Skips the swap after pause or destroy, because the rotation thread can post once
				// more before it waits; commitAllowingStateLoss allows a commit after state is
				// saved.
				if(isRun && !isPause){
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.anim.alpha_enter, R.anim.alpha_out);
					ft.replace(R.id.img_cx_inner, adFragments[msg.arg1 % 2]);
					ft.commitAllowingStateLoss();
				}
				break;
			}
		};
	};
	/**
	 * Creates the listener once and reuses it; results arrive in ChangeUserListener.onFinished.
	 */
	private void changeUser(){
		if(null == changeListener)
			changeListener = new ChangeUserListener();
		GameInit.getInstance().openManagerView(this, changeListener);
	}
	/**
	 * 连按两次返回键退出应用
	 */
	public void exitMain(){
		if (!isExit) {
			isExit = true;
			UtilToast.show("再次点击\"返回\"键，退出应用");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			//发送停止广播
			Intent intent = new Intent("stop");
			this.getApplication().sendBroadcast(intent);
			
			// The stop broadcast is sent first, and System.exit waits 400 ms so receivers have
			// time to run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.exit(0);
				}
			}, 400);
		}

	}
	
}
