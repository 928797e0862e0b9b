/*
 * Hosts a tabbed manager screen: six side buttons, each paired by array index with a fragment tag
 * and class, plus a header showing the user's avatar and name. onCreate builds the views and the
 * image loader and shows a loading dialog. It then fetches user details on a worker thread and
 * posts back to a main-thread Handler, which fills the header and closes the dialog. onClick shows
 * the fragment for the pressed button and hides the rest, while the close and replace methods
 * detach fragments and restore focus. Back keys go first to observers registered on
 * onBackPressedObservable; otherwise they report an exit through the game callback and finish.
 */
package com.zentalin.sdk.view.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FragmentUtils;
import com.zentalin.sdk.tool.OnBackPressedObservable;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mFragmentTags, mButtonTags, mClasses and btnLists are parallel by index: index i pairs button i
 * with tag i and class i. Tags and classes have a seventh entry, index 6 (userinfoedit), that no
 * button maps to and that only replaceEditToUserInfo detaches. mClasses is static, so the swap of
 * index 0 between the guest and normal user fragment is shared by every instance of this activity.
 */
public class MainTabActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Message codes for handler; getDone is sent after the fetch whether or not details arrived.
	 */
	private static final int getDone = 0;
	private static final int Failure = -1;

	private ImageView im_avatar = null;
	private TextView tv_zhanghao = null;

	// Fragment容器的ID
	public int main_container_id;

	private CustomProgressDialog2 progressDialog2 = null;

	/**
	 * an array of tags for fragment tabs.
	 */
	private final static String[] mFragmentTags = { "userinfo",
			"gamecomment", "gamestrategy", "gamerecommend", "gameexit",
			"changeaccount", "userinfoedit" };

	/**
	 * an array of tag id for each radio button.
	 */
	private final static int[] mButtonTags = new int[] { LSResource.getID_radio_userinfo(),LSResource.getID_radio_gamecomment(),
			LSResource.getID_radio_gamestrategy(),LSResource.getID_radio_recommendgame(),LSResource.getID_radio_exitgame(), LSResource.getID_radio_changeaccount() };

	/**
	 * an array of classes for fragment tabs.
	 */
	private final static Class[] mClasses = { FragmentUserNomal.class,
			FragmentComment.class, FragmentStrategy.class,
			FragmentRecommend.class, FragmentExit.class, FragmentChange.class,
			FragmentUser.class  };

	// 保存按钮的列表
	private List<Button> btnLists = new ArrayList<Button>();

	static int lastViewId = 0;

	// imageloader相关配置
	public ImageLoader imageLoader;
	DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	/**
	 * Holds at most one map with user_alias and user_icon; it is written on the worker thread and
	 * read by the handler on the main thread after the getDone message.
	 */
	private ArrayList<HashMap<String, Object>> userDetails = null;

	/**
	 * 用于管理MainTabActivity的Fragment对返回键的处理
	 */
	public OnBackPressedObservable onBackPressedObservable;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LSResource.getLayout_ls_maintabs720());

		main_container_id = LSResource.getID_main_container();

		View bottomLayout = findViewById(LSResource.getID_layout_bottom());
		bottomLayout.setAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left));

		SysApplication.getInstance().addActivity(this);
		initView();

		// The loader must be initialised before the handler uses imageLoader to display the
		// avatar.
		initImageLoader(getApplicationContext());
		imageLoader = ImageLoader.getInstance();

		// The dialog is dismissed only by the getDone case in handler or by onDestroy.
		startProgressDialog2("加载中...");
		// getUserDetails runs off the main thread; its result reaches the views only through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getUserInfo();
			}
		}).start();

		// dispatchKeyEvent and onDestroy use this field without a null check.
		onBackPressedObservable = new OnBackPressedObservable();
	}

	/*-------------用户自定义方法------------->>--------------*/
	// 获取用户信息
	private void getUserInfo() {
		String result = "";
		try {
			MethodManager methodManager = MethodManager.getInstance();
			result = methodManager.getUserDetails(Constant.userId, this);
			if (!Tools.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// getJSONObject and getString throw JSONException if the "result" object or either
				// key is missing, which also leads to the catch below.
				JSONObject details = jsonObject.getJSONObject("result");
				userDetails = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("user_alias", details.getString("user_alias"));
				map.put("user_icon", details.getString("user_icon"));
				userDetails.add(map);
			}
			// Sent even when the result is empty, so the dialog still closes. userDetails then
			// stays null and the handler falls back to the account name.
			Message message = new Message();
			message.what = getDone;
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			// An unreadable reply falls back to the account name as well.
			userDetails = null;
			handler.sendEmptyMessage(getDone);
		}
	}

	// 异步线程消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created while the activity is constructed on the main thread, so this
			// runs there and may touch views.
			switch (msg.what) {
			case getDone:
				String userName = "";
				if (userDetails != null) {
					imageLoader.displayImage(
							userDetails.get(0).get("user_icon").toString(),
							im_avatar, options);
					userName = userDetails.get(0).get("user_alias")
							.toString().trim();
				}
				// Name precedence is a non-blank alias, then the trimmed Constant.Account, then a
				// fixed placeholder; for example, an alias of "  " trims to empty and falls
				// through to the account.
				if (Tools.isEmpty(userName)) {
					if (!Tools.isEmpty(Constant.Account.trim())) {
						userName = Constant.Account.trim();
					} else {
						userName = "有问题";
					}
				}
				tv_zhanghao.setText(userName);
				stopProgressDialog2();
				break;
			case Failure:
				break;
			}
		}
	};

	// imageloader配置
	public static void initImageLoader(Context context) {
		// Thread priority NORM_PRIORITY - 2 is 3; LIFO makes the most recently requested image
		// load first, and disk cache files are named by an MD5 hash of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	// 绑定各控件
	@SuppressWarnings("deprecation")
	private void initView() {

		// Placeholders cover loading, an empty URI and failure; RGB_565 decodes at two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(LSResource.getDrawable_ls_ic_stub()) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(LSResource.getDrawable_ls_ic_empty()) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(LSResource.getDrawable_ls_ic_error()) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		im_avatar = (ImageView) findViewById(LSResource.getID_radio_avatar());
		tv_zhanghao = (TextView) findViewById(LSResource
				.getID_radio_zhanghao());

		// Buttons are inserted at fixed indexes 0..5 so btnLists lines up with mButtonTags and the
		// fragment arrays.
		Button btn_userinfo = (Button) findViewById(LSResource.getID_radio_userinfo());
		btn_userinfo.requestFocus();
		btn_userinfo.setOnClickListener(this);
		btnLists.add(0, btn_userinfo);
		// For guests, the first tab is relabelled for registration and its class slot becomes
		// FragmentUserGuest, so onClick opens the guest fragment.
		if (Tools.isGuest()) {
			btn_userinfo.setText(LSResource.getString_ls_userRege());
			mClasses[0] = FragmentUserGuest.class;
		} else {
			mClasses[0] = FragmentUserNomal.class;
		}

		Button btn_gamecomment = (Button) findViewById(LSResource.getID_radio_gamecomment());
		btn_gamecomment.setOnClickListener(this);
		btnLists.add(1, btn_gamecomment);

		Button btn_gamestrategy = (Button) findViewById(LSResource.getID_radio_gamestrategy());
		btn_gamestrategy.setOnClickListener(this);
		btnLists.add(2, btn_gamestrategy);

		Button btn_recommendgame = (Button) findViewById(LSResource.getID_radio_recommendgame());
		btn_recommendgame.setOnClickListener(this);
		btnLists.add(3, btn_recommendgame);

		Button btn_exitgame = (Button) findViewById(LSResource.getID_radio_exitgame());
		btn_exitgame.setOnClickListener(this);
		btnLists.add(4, btn_exitgame);

		Button btn_changeaccount = (Button) findViewById(LSResource.getID_radio_changeaccount());
		btn_changeaccount.setOnClickListener(this);
		btnLists.add(5, btn_changeaccount);

		// In B2B mode the change-account button and its divider line are hidden.
		if (Tools.isB2B()) {
			btn_changeaccount.setVisibility(View.GONE);
			ImageView line6Image = (ImageView) findViewById(LSResource
					.getID_radio_line6());
			line6Image.setVisibility(View.GONE);
			btn_exitgame.setNextFocusDownId(LSResource
					.getID_radio_changeaccount());
		}
	}

	/**
	 * 将第一项恢复为用户信息，移除其当前Fragment并重新聚焦
	 */
	public void closeAndChangeFirstFragment() {

		// Slot 0 is set back to the normal user fragment before the old fragment under the
		// userinfo tag is detached.
		mClasses[0] = FragmentUserNomal.class;
		btnLists.get(0).setText(LSResource.getString_ls_userinfo());
		// The header name prefers Constant.userShowName and falls back to Constant.Account when
		// that is empty.
		String tmpName = Constant.userShowName;
		if (Tools.isEmpty(tmpName)) {
			tmpName = Constant.Account;
		}
		tv_zhanghao.setText(tmpName);
		changeFocus(0);
		FragmentUtils.detachFragment(this.getSupportFragmentManager(),
				mFragmentTags[0]);

		mClasses[0] = FragmentUserNomal.class;
		btnLists.get(0).setText(LSResource.getString_ls_userinfo());
		changeFocus(0);
	}

	/**
	 * 取消编辑资料，并返回UserInfo界面
	 */
	public void replaceEditToUserInfo(final boolean isListening) {
		// Tag index 6 is the edit fragment; it is detached before the user info fragment in slot 0
		// is shown.
		FragmentUtils.detachFragment(this.getSupportFragmentManager(), mFragmentTags[6]);
		final Bundle bundle = new Bundle();
		// The flag is passed as the string "true" or "false", not as a boolean extra.
		bundle.putString("isListening", isListening + "");
		FragmentUtils.show(this.getSupportFragmentManager(), main_container_id,
				mFragmentTags[0], mClasses[0], null, null, bundle);
	}

	/**
	 * position must be in 0..5, because changeFocus indexes btnLists, which holds six buttons.
	 */
	public void closeFragment(int position) {
		FragmentUtils.detachFragment(this.getSupportFragmentManager(),
				mFragmentTags[position]);
		changeFocus(position);
	}

	/**
	 * 改变焦点项
	 *
	 * @param position
	 *            fragment对应的position值
	 */
	private void changeFocus(int position) {
		// Restores the drawable background in place of the gray highlight that onClick sets, then
		// reapplies the left padding from the dimension, since setting a background can change a
		// view's padding.
		btnLists.get(position).setBackgroundResource(
				LSResource.getDrawable_ls_managerbtn_bg());
		int paddingLeft = (int) this.getResources().getDimension(
				LSResource.getDimens_ls_managericonleft720());
		btnLists.get(position).setPadding(paddingLeft, 0, 0, 0);
		btnLists.get(position).requestFocus();
	}

	/*-------------Override方法------------->>--------------*/
	@Override
	public void onClick(View v) {
		// len is 6, so index 6 in the tag and class arrays is never shown or hidden here. For
		// example, a click on the strategy button matches i = 2, shows tag gamestrategy with
		// FragmentStrategy and hides the other five tags.
		int len = btnLists.size();
		for (int i = 0; i < len; i++) {
			if (v.getId() == mButtonTags[i]) {
				FragmentUtils.show(this.getSupportFragmentManager(),
						main_container_id, mFragmentTags[i], mClasses[i]);
				// Marks the chosen button with a translucent gray (alpha 150 of 255); changeFocus
				// later swaps back to the drawable.
				btnLists.get(i).setBackgroundColor(Color.argb(150, 80, 80, 80));
				switch (i) {
				case 0:
					if(Tools.isGuest()){
						StatRunData.countInfo("GO_BANGDING");
					}else{
						StatRunData.countInfo("GO_USERINFO");
					}
					
					break;
				case 1:
					StatRunData.countInfo("MENU_GO_COMMENTARY");
					break;
				case 2:
					StatRunData.countInfo("MENU_GO_STRATEGY");
					break;
				case 3:
					StatRunData.countInfo("MENU_GO_RECOMMENDED");
					break;
				case 4:
					StatRunData.countInfo("GO_EXIT");
					break;
				case 5:
					StatRunData.countInfo("GO_CHANGEUSER");
					break;
				default:
					break;
				}
			} else {
				FragmentUtils.hide(this.getSupportFragmentManager(),
						mFragmentTags[i]);
			}
		}
	}

	private void startProgressDialog2(final String msg) {
		// The message is set only when a new dialog is created; stopProgressDialog2 nulls the
		// field, so the next start builds a fresh dialog.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(this);
			progressDialog2.setMessage(msg);
		}
		progressDialog2.show();
	}

	private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of BACK or gamepad B is handled here; all other events, including the
		// key-down of those keys, go to default dispatch.
		boolean isDispatch = true;

		// 监听按键
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event
				.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// When observers are registered, they take the back key, and the soft keyboard is
			// closed as well if it is active.
			if (onBackPressedObservable.countObservers() > 0) {
				onBackPressedObservable.onBackPressed();
				if (isInputOpen()) {
					closeIME();
				}
			} else {
				// With no observers, back leaves the manager: the exit is counted and the game
				// callback gets code 4 with result "true" before finishing.
				StatRunData.countInfo("GAME_EXIT");

				GameInit.iDispatcherCallBack.onFinished(
						4,
						new CallBackFinished().setResult("true")
								.toJsonString());
				finish();
			}
		} else {
			isDispatch = super.dispatchKeyEvent(event);
		}
		// true means the back key-up is consumed whichever branch ran.
		return isDispatch;
	}

	// 屏蔽所有触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming every touch event keeps any view from receiving taps, so the screen is driven
		// only by keys and focus.
		return true;
	}

	/**
	 * 输入法是否打开
	 *
	 * @return
	 */
	private boolean isInputOpen() {

		// peekDecorView returns null if the window has no decor view yet, in which case the
		// keyboard is treated as closed.
		View view = getWindow().peekDecorView();
		boolean result = false;
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			result = inputManager.isActive(view);
		}
		return result;
	}

	private void closeIME() {

		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Observers are removed and the dialog is dismissed before the activity is torn down.
		onBackPressedObservable.deleteObservers();
		onBackPressedObservable = null;
		stopProgressDialog2();
		super.onDestroy();
	}
}
