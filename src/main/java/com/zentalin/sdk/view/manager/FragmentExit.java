/*
 * Shows an exit confirmation with the current game's logo and, once the user confirms, ends the
 * app after a short wait. onCreate fetches the game record on a worker thread and sends message 1,
 * whose handler loads the logo URL into the image view through ImageLoader. Confirming shows a
 * progress dialog and sleeps 2 seconds on another worker thread. Message 0 then dismisses the
 * dialog, records statistics, reports completion to the dispatcher callback and exits. While shown
 * and started, the fragment observes the activity's back-press observable, and a back press or the
 * cancel button calls closeFragment(4).
 */
package com.zentalin.sdk.view.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.SysApplication;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExit extends Fragment implements View.OnClickListener,
		Observer {
	private Button btn_enter = null;
	private Button btn_cancel = null;
	private ImageView iv_exit = null;
	private CustomProgressDialog2 progressDialog2 = null;
	/**
	 * Stays empty when the reply is empty, so the image loader then gets an empty URI.
	 */
	private String imageurl = "";
	private String gameResult;
	/**
	 * Created on the main thread, so both cases run there: case 0 after the exit wait and case 1
	 * after the logo fetch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopProgressDialog2();
                    StatRunData.countInfo("GAME_EXIT");
                    StatRunData.addData();
                    StatRunData.sendFiletoService(getActivity());
                // Reports code 2 with a result of "true" before the app exit call that follows.
                GameInit.iDispatcherCallBack.onFinished(2,new CallBackFinished().setResult("true").toJsonString());
                SysApplication.getInstance().exit();
				break;
			case 1:
				// 获取游戏LOGO标志
				ImageLoader.getInstance().displayImage(imageurl, iv_exit,
						options);
				break;
			default:
				break;
			}
		};
	};
	View view;
	public ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				LSResource.getLayout_ls_managerframent_exit720(), container,
				false);
		initView(view);
		// Configures the ImageLoader singleton that message 1 later displays the logo through.
		initImageLoader(getActivity());
		imageLoader = ImageLoader.getInstance();

		return view;
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call stays off the main thread, and its result comes back through
				// message 1.
				getGameLogo();
			}
		}).start();
		((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		super.onCreate(savedInstanceState);
	}

	private void getGameLogo() {
		try {
			gameResult = MethodManager.getInstance().getGame(
					Constant.gameId, Constant.userId, getActivity());
			// Message 1 is still sent for an empty reply. Only a JSON error, such as a missing
			// gameLogo key, skips it, and the view then gets no logo request.
			if (!Tools.isEmpty(gameResult)) {
				JSONObject json = new JSONObject(gameResult);
				imageurl = json.getString("gameLogo");
			}
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {

		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. Images are cached both in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(LSResource.getDrawable_ls_ic_stub())
				// resource or drawable
				.showImageForEmptyUri(LSResource.getDrawable_ls_ic_empty())
				// resource or drawable
				.showImageOnFail(LSResource.getDrawable_ls_ic_error())
				// resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		btn_enter = (Button) view.findViewById(LSResource.getID_sureeixt());
		btn_cancel = (Button) view.findViewById(LSResource.getID_diseixt());
		iv_exit = (ImageView) view.findViewById(LSResource.getID_exitimage());
		btn_enter.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Initial focus goes to the confirm button, and onHiddenChanged restores it whenever the
		// fragment is shown again.
		btn_enter.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id. Cancel calls
		// closeFragment(4), the same as a back press in update.
		if (v.getId() == LSResource.getID_sureeixt()) {
			btn_enter.setFocusable(true);
			btn_enter.setFocusableInTouchMode(true);
			btn_enter.requestFocus();
            // DO_EXIT is counted at the click, while GAME_EXIT is counted only after the wait, in
            // message 0.
            StatRunData.countInfo("DO_EXIT");
			ExitGame();
		} else if (v.getId() == LSResource.getID_diseixt()) {
			((MainTabActivity) getActivity()).closeFragment(4);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only shown fragments stay registered, so a back press closes the one on screen and not
		// hidden ones.
		if (!hidden) {
			btn_enter.requestFocus();
			((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		} else {
			((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		}
		super.onHiddenChanged(hidden);
	}

	public void ExitGame() {
		// The dialog message is set only when a new dialog is created. stopProgressDialog2 clears
		// the field, so the next start builds a new dialog.
		startProgressDialog2("正在退出…");
		new Thread() {
			@Override
			public void run() {
				// The 2 second sleep runs off the main thread, so the dialog keeps drawing.
				// Message 0 then finishes the exit on the main thread.
				Calculation.calculate(2);
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void startProgressDialog2(String message) {
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(getActivity());
			progressDialog2.setMessage(message);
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
	public void update(Observable paramObservable, Object paramObject) {
		((MainTabActivity) getActivity()).closeFragment(4);
	}

	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		}
	}

	@Override
	public void onStop() {
		((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		// Dismisses a dialog that is still open when the fragment stops, for example during the
		// exit wait.
		stopProgressDialog2();
		super.onStop();
	}

	/**
	 * Holds only the fixed wait that ExitGame runs before finishing.
	 */
	public static class Calculation {
		/**
		 * Sleeps the given seconds, e.g. 2 gives 2000 ms. An interrupt ends the wait early and is
		 * ignored.
		 */
		public static void calculate(int seconds) {
			try {
				Thread.sleep(seconds * 1000);
			} catch (Exception e) {
			}
		}
	}
}
