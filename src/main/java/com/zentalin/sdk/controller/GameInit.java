/*
 * Drives the SDK's startup, login, payment and user-center entry points through a chain of HTTP
 * requests and main-thread handler messages. Each step stores a state number in m_What and fires
 * an AsyncHttpRequest with this object as callback. requestDidFinished switches on that number to
 * parse the reply and choose the next number. The handler then shows dialogs or calls
 * runStepAfter, whose timer reads m_What again when it fires. The normal start path is app
 * certification (23), platform-binding detection, login or guest creation (5 or 8, then 6), game
 * authorization (9, then 10) and a success message (12) that ends in the game callback with code
 * 0.
 */
package com.zentalin.sdk.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.tool.AsyncHttpRequest;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CpInitData;
import com.zentalin.sdk.tool.CustomDialog;
import com.zentalin.sdk.tool.CustomProgressDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zentalin.sdk.tool.RequestCallback;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.SysApplication;
import com.zentalin.sdk.view.login.LoginBase;
import com.zentalin.sdk.view.manager.MainTabActivity;
import com.zentalin.sdk.view.pay.PayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single shared instance is the RequestCallback for every request it sends, so each reply is
 * read according to the one m_What field at the moment it arrives.
 */
public class GameInit implements RequestCallback {

	/**
	 * Set from the reply's returnMsg only when dealwithResult sees a failed login.
	 */
	private String returnMsg = "";// 提示内容，returnCode不为0的时候

	/**
	 * Login counts as successful only when this is "0" and the inner flag is "success".
	 */
	private String returnCode = "";// 业务返回码

	/**
	 * Account carried between steps: set by UseInfoLogin or by the quick-user reply (case 2),
	 * reused by runStepAfter case 3 and saved after a successful login.
	 */
	String mAccount = "";

	String mPwd = "";

	/**
	 * 全局数据
	 */
	private static GameInit instance = null;

	private CustomProgressDialog progressDialog = null;

	private CustomProgressDialog2 progressDialog2 = null;

	/**
	 * Static, so each call to Init, Pay or openManagerView replaces the context that later
	 * dialogs, requests and activity launches use.
	 */
	private static Context context;

	/**
	 * Current step of the flow; requestDidFinished and the delayed task in runStepAfter branch on
	 * it rather than on the message that woke them, so it must be set before the matching message
	 * is sent; -1 matches no case.
	 */
	int m_What = -1;

	private List<String> gameidlList = new ArrayList<String>();

	/**
	 * Receives code 0 with result true after a full successful login, and code 2 when the player
	 * chooses to quit.
	 */
	public static IDispatcherCallBack iDispatcherCallBack = null;

	private List<String> singlelList = new ArrayList<String>();

	// 获取渠道号
	public String getCpId() {
		return Constant.cpID;
	}

	// 获取SDK版本号
	public static String getSdkversionCode() {
		return "1.0.3";
	}

	// SDK关闭方法，上传统计数据

	public static void exitMethod(Context context) {
		// Uploads the collected statistics file through StatRunData.
		StatRunData.sendFiletoService(context);
	}

	/**
	 * Creates the instance on first call; later calls return the same object.
	 */
	public static GameInit getInstance() {
		if (null == instance) {
			instance = new GameInit();
		}
		return instance;
	}

	private GameInit() {
		// Makes sure the MethodManager singleton exists before any flow starts.
		MethodManager.getInstance();
	}

	/**
	 * 
	 * 初始化参数
	 * 
	 * @param context
	 *            Activity信息
	 * @param iDispatcherCallBack
	 *            游戏回调监听接口
	 * @param initData
	 *            初始化参数
	 */
	public void Init(Context context,
			IDispatcherCallBack iDispatcherCallBack, CpInitData initData) {
		// Context and listener are stored first because LSResource, the dialogs and the
		// certification request below all read them.
		GameInit.context = context;
		LSResource.init(context);
		GameInit.iDispatcherCallBack = iDispatcherCallBack;

		try {
			// Both values must be non-empty, so one missing value leaves both Constant fields
			// unchanged; an exception here is logged and startup continues.
			if (!Tools.isEmpty(initData.getGameId())
					&& !Tools.isEmpty(initData.getSingle())) {
				Constant.gameId = initData.getGameId();// 赋值grameId
				Constant.ISSINGLE = initData.getSingle();// 赋值single
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatRunData.setFileToServiceAtGameStart(context);

		// Nothing further happens until the certification reply reaches requestDidFinished case
		// 23.
		getAppCertification(initData.getAppId(), initData.getAppKey());

	}

	/**
	 * Runs on the main thread from handler case 23 after certification succeeds: records a
	 * game-start statistic, starts the periodic upload alarm, then works out platform binding
	 * before login.
	 */
	private void initStepTwo() {

		StatRunData.countInfo(Constant.TAG_GAME_START);

		StatRunData.addData();

		sendDataBroadcastRepeat(context);

		try {
			String platformObject = FileUtils.getSTBINFO("SP",
					Constant.LAUNCHERSTBINFOPATH);// 获取超市绑定信息
			// A non-empty SP entry in the launcher info means the device is already bound, so
			// login starts at once through message 1.
			if (!Tools.isEmpty(platformObject)) {
				Constant.ISLS = "1";
				Constant.net_PlatformObject = platformObject;
				Message msg = new Message();
				msg.what = 1;
				m_What = 1;
				handler.sendMessage(msg);
			} else {
				String mac = FileUtils.getSTBINFO("mac",
						Constant.SYSTEMSTBINFOPATH);
				// Without SP but with a MAC address, the server is asked about binding; message 0
				// has no handler case, so the flow waits for requestDidFinished case 0, which then
				// sends message 1.
				if (!Tools.isEmpty(mac)) {

					List<String> tmpList = new ArrayList<String>();
					tmpList.add(mac);
					new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.CheckHezi_TAG, this, context);
					Message msg = new Message();
					msg.what = 0;
					m_What = 0;
					handler.sendMessage(msg);
				} else {
					// No binding info and no MAC: treated as unbound and login starts directly.
					Constant.ISLS = "0";
					Message msg = new Message();
					msg.what = 1;
					m_What = 1;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 请求认证接口
	 * 
	 * @param appId
	 *            分配的应用ID
	 * @param appKey
	 *            分配的key
	 */
	private void getAppCertification(String appId, String appKey) {
		// This dialog stays up until runStepAfter case 23 or 24 closes it.
		startProgressDialog2("正在认证应用...");
		List<String> tmpList = new ArrayList<String>();
		tmpList.add(appId);
		tmpList.add(appKey);
		new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.GetAppCertification, this, context);
		// m_What 23 makes requestDidFinished treat the next reply as the certification result.
		m_What = 23;
	}

	/**
	 * 
	 * 登录
	 * 
	 * @param name
	 *            正式账号
	 * @param pwd
	 *            密码
	 */
	private void UseInfoLogin(String name, String pwd) {

		// Kept in fields so dealwithResult can save them after a successful login.
		mAccount = name;
		mPwd = pwd;

		List<String> list = new ArrayList<String>();
		list.add(mAccount);
		list.add(mPwd);
		// Message 5 only shows the logging-in dialog; the next step comes from the reply via
		// dealwithResult.
		m_What = 5;
		new AsyncHttpRequest().doRequest(list, AsyncHttpRequest.LOGIN_TAG, this, context);

		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);

	}

	// 购买接口
	public void Pay(String payId, String productName, Context context,
			IDispatcherCallBack iDispatcherCallBack) {

		// Counted before the login check, so attempts by logged-out users are recorded too.
		StatRunData.countInfo(Constant.TAG_PAY_START);

		GameInit.context = context;
		LSResource.init(context);
		GameInit.iDispatcherCallBack = iDispatcherCallBack;

		// A non-empty account means a login already finished; the price is fetched first so the
		// pay screen can show price and balance.
		if (!Tools.isEmptyOrNull(Constant.Account)) {
			mProductId = payId;
			mProductName = productName;
			startGetPrice();
		} else {
			// Without a login, B2B devices run the automatic login flow instead of a prompt.
			if (Tools.isB2B()) {
				login();
			} else if (Looper.myLooper() == Looper.getMainLooper()) {
				noPaydialog();
			} else {
				// Called from a worker thread: the dialog is built on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						noPaydialog();
					}
				});
			}

		}
	}

	/**
	 * 
	 * 结束游戏
	 */
	private void ExitGame() {

		StatRunData.countInfo(Constant.TAG_GAME_EXIT);
		// Reports the quit to the game listener with code 2 and result true; nothing is closed
		// here.
		iDispatcherCallBack.onFinished(2,
				new CallBackFinished().setResult("true").toJsonString());

	}

	/**
	 * 
	 * 用户个人管理中心接口
	 * 
	 * @param context
	 *            界面或者其它信息
	 * @param iDispatcherCallBack
	 *            结果监听接口
	 */
	public void openManagerView(Context context,
			IDispatcherCallBack iDispatcherCallBack) {

		StatRunData.countInfo(Constant.TAG_MENU_OPEN);

		GameInit.context = context;
		LSResource.init(context);
		GameInit.iDispatcherCallBack = iDispatcherCallBack;

		// Logged in: opens the user center in a new task.
		if (!Tools.isEmptyOrNull(Constant.Account)) {
			Intent intent = new Intent(context, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// Same not-logged-in handling as Pay, except that the dialog is shown on the calling
			// thread.
			if (Tools.isB2B()) {
				login();
			} else {
				CustomDialog dialog = new CustomDialog.Builder(context, true)
						.setMessage("未登录，请先登录!")
						.setPositiveButton("立即登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										jumpLogin();
										dialog.dismiss();
									}
								})
						.setNegativeButton("返回游戏",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				// Any exception from show() is swallowed, so the user just sees no dialog.
				try {
					dialog.show();
				} catch (Exception e) {
				}
			}

		}

	}

	/**
	 * The reply is interpreted by the step held in m_What, which must still be the value set when
	 * the request was sent.
	 */
	@Override
	public void requestDidFinished(String body) {
		Message msg = new Message();
		switch (m_What) {
		// Binding reply: flag success marks the device bound, any other flag unbound; a JSON error
		// keeps the earlier values, and login starts in every case through message 1.
		case 0:/* 拥有超市账号 */
			try {
				JSONObject jsonO = new JSONObject(body);

				if (jsonO.getString("flag").equals("success")) {
					Constant.ISLS = "1";
					Constant.net_PlatformObject = "banding";
				} else {
					Constant.ISLS = "0";
					Constant.net_PlatformObject = "0";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg = new Message();
			msg.what = 1;
			m_What = 1;
			handler.sendMessage(msg);
			break;
		// Quick-user reply for B2B: the returned password is MD5-hashed and login continues
		// through message 3; an empty reply leads to the exit dialog through message 4.
		case 2:// 通过机器码获取账号和密码
			if (!Tools.isEmpty(body)) {
				try {
					JSONObject jsonO = new JSONObject(body);
					mAccount = jsonO.getString("loginName");
					mPwd = Tools.getMD5(jsonO.getString("pwd"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = new Message();
				msg.what = 3;
				m_What = 3;
				handler.sendMessage(msg);
				break;
			} else {
				msg = new Message();
				msg.what = 4;
				m_What = 4;
				handler.sendMessage(msg);
			}
			break;

		case 5:
			dealwithResult(body);
			break;
		case 8:
			dealGuest(body);
			break;
		case 9:// 应用认证
			startAuth(body);
			break;
		// Price reply: stores price, game name and balance and moves to the pay screen via 21; an
		// empty reply shows the pay-failed message via 22; a JSON error still goes to 21 with
		// whatever fields were read.
		case 20://  当用户支付金额的时候，要对余额给出提示，就要先取到余额
			if (!Tools.isEmpty(body)) {
				try {
					JSONObject jsonO = new JSONObject(body);
					mPrice = jsonO.getString("price");
					gamename = jsonO.getString("gamename");
					mBalance = jsonO.getString("balance");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = new Message();
				msg.what = 21;
				m_What = 21;
				handler.sendMessage(msg);
				break;
			} else {

				msg = new Message();
				msg.what = 22;
				m_What = 22;
				handler.sendMessage(msg);

			}
			break;
		// Sets 23 on flag success or 24 otherwise, then the timer acts on it after 1000 ms.
		case 23:/* 应用认证结果 */
			if (!Tools.isEmpty(body)) {
				try {
					JSONObject jsonO = new JSONObject(body);
					if (jsonO.getString("flag").equals("success")) {
						m_What = 23;
					} else {
						m_What = 24;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			runStepAfter(1000);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 应用认证失败
	 */
	private void appCertificationFailure() {
		// The only button quits; isClick keeps repeated taps on this dialog from reporting the
		// exit more than once.
		CustomDialog dialog = new CustomDialog.Builder(context, true)
				.setMessage("认证应用失败")
				.setPositiveButton("退出游戏",
						new DialogInterface.OnClickListener() {
							boolean isClick = false;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!isClick) {
									isClick = true;
									ExitGame();
									dialog.dismiss();
								}
							}
						}).create();
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 退出游戏
	 */
	private void exitGameview() {
		// Same single-exit dialog, reached through message 4 when login cannot continue.
		CustomDialog dialog = new CustomDialog.Builder(context, true)
				.setMessage("登录失败")
				.setPositiveButton("退出游戏",
						new DialogInterface.OnClickListener() {
							boolean isClick = false;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!isClick) {
									isClick = true;
									ExitGame();
									dialog.dismiss();
								}
							}
						}).create();
		try {
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Waits time ms on a new Timer, then acts on m_What as it is when the task fires, not when it
	 * was scheduled. The task runs on the Timer thread and first closes the timed message dialog,
	 * which is how startProgressDialog's text disappears after its delay. Steps that need the main
	 * thread go back as handler messages.
	 */
	private void runStepAfter(long time) {

		Timer t = new Timer();// 设置定时器
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				stopProgressDialog();
				switch (m_What) {
				case 1:
					login();
					break;
				case 3:/* 使用信息 */
					UseInfoLogin(mAccount, mPwd);
					break;
				case 6:/* 注册或登录成功 */
					stopProgressDialog2();
					authApp();
					break;
				// Login failed. When Tools.isLs and Tools.isSigle both hold,
				// Tools.dealWithLocalAuth decides: true shows the auth dialog (9) and continues as
				// 10, false leads to the exit dialog (4). B2B also exits; otherwise the failure
				// message (13) leads to the login screen.
				case 7:
					stopProgressDialog2();
					if (Tools.isLs() && Tools.isSigle()) {
						boolean tmpRe = Tools.dealWithLocalAuth();
						if (tmpRe) {
							handler.sendEmptyMessage(9);
							Message msgg = new Message();
							msgg.what = 10;
							m_What = 10;
							handler.sendMessage(msgg);
						} else {
							Message msgg = new Message();
							msgg.what = 4;
							m_What = 4;
							handler.sendMessage(msgg);
						}
					} else if (Tools.isB2B()) {
						Message msgg = new Message();
						msgg.what = 4;
						m_What = 4;
						handler.sendMessage(msgg);

					} else {
						Message msgg = new Message();
						msgg.what = 13;
						m_What = 13;
						handler.sendMessage(msgg);
					}

					break;
				case 8:/* 游客登录成功 */
					authApp();// 执行应用认证
					break;
				// Message 12 shows the success text for 2000 ms, after which case 12 reports code
				// 0 to the game.
				case 10:/* 应用认证成功 */
					stopProgressDialog2();
					Message msg = new Message();
					msg.what = 12;
					m_What = 12;
					handler.sendMessage(msg);
					break;
				// Reached 2000 ms after the authorization-failed message: with Tools.isLs and
				// Tools.isSp the exit dialog follows, otherwise the login screen opens.
				case 11:
					if (Tools.isLs() && Tools.isSp()) {
						Message msgg = new Message();
						msgg.what = 4;
						m_What = 4;
						handler.sendMessage(msgg);
					} else {
						jumpLogin();
					}

					break;
				case 12:
					iDispatcherCallBack.onFinished(0,
							new CallBackFinished().setResult("true")
									.toJsonString());
					break;
				case 13:
					jumpLogin();
					break;
				case 21:
					stopProgressDialog2();
					jumpPay();
					break;
				// Certification results go back to the main thread as messages 23 and 24, where
				// initStepTwo or the failure dialog runs.
				case 23:/* 应用认证成功 */
					stopProgressDialog2();
					Message message = new Message();
					message.what = 23;
					handler.sendMessage(message);
					break;
				case 24:/* 应用认证失败 */
					stopProgressDialog2();
					message = new Message();
					message.what = 24;
					handler.sendMessage(message);
					break;
				default:
					break;
				}

			}
		}, time);

	}

	/**
	 * Product id and name come from Pay; price, game name and balance come from requestDidFinished
	 * case 20.
	 */
	String mProductId = "";

	String mProductName = "";

	String mBalance = "";

	String mPrice = "";

	String gamename = "";

	/**
	 * Sends product id, user id and Constant.JQM; message 20 shows the pay-request dialog while
	 * the reply is awaited.
	 */
	private void startGetPrice() {

		List<String> list = new ArrayList<String>();
		list.add(mProductId);
		list.add(Constant.userId);
		list.add(Constant.JQM);
		m_What = 20;
		new AsyncHttpRequest().doRequest(list, AsyncHttpRequest.GetUserOrder, this, context);
		Message msg = new Message();
		msg.what = 20;
		handler.sendMessage(msg);

	}

	private void jumpPay() {
		SysApplication.getInstance().exit();
		// Product and price values travel as string extras; NEW_TASK lets the stored context be a
		// non-Activity context.
		Intent intent = new Intent(context, PayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("productId", mProductId);
		intent.putExtra("productName", mProductName);
		intent.putExtra("balance", mBalance);
		intent.putExtra("price", mPrice);
		context.startActivity(intent);

	}

	/**
	 * Bound to the main looper, so every case runs on the UI thread whichever thread sent the
	 * message; messages 0 and 2 have no case and only mark that a reply is awaited.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 开始登录
				runStepAfter(100);
				break;
			case 3:// 获取到账号，用于登录
				runStepAfter(100);
				break;
			case 4:// 游戏退出
				exitGameview();
				break;
			case 5:// 登录时
				startProgressDialog2("正在登录...");
				break;
			case 6:// 登录成功时
				runStepAfter(1000);
				break;
			case 7:// 登录失败时
				runStepAfter(1000);
				break;
			case 8:// 游客登录时
				startProgressDialog2("正在登录...");
				break;
			case 9:// 应用认证时
				startProgressDialog2("正在鉴权...");
				break;
			case 10:// 应用认证成功时
				runStepAfter(1000);
				break;
			case 11:// 鉴权失败
				stopProgressDialog2();
				// startProgressDialog also schedules runStepAfter(2000), whose case 11 picks the
				// next step.
				startProgressDialog("鉴权失败", 0, 2000);
				break;
			case 12:// 最后成功
				// Shows the account name as a type 1 message for 2000 ms; runStepAfter then
				// reaches case 12 and calls the game listener.
				startProgressDialog(Constant.Account + "登录成功", 1, 2000);
				break;
			case 13:// 登录失败
				startProgressDialog("登录失败", 0, 2000);
				break;
			case 20:// 当用户支付金额的时候，要对余额给出提示，就要先取到余额
				startProgressDialog2("支付请求中...");
				break;
			case 21:// 获取到余额
				runStepAfter(100);
				break;
			case 22:// 获取失败给出提示
				stopProgressDialog2();
				startProgressDialog("支付失败", 0, 2000);
				break;
			case 23:// 应用认证成功
				stopProgressDialog2();
				initStepTwo();
				break;
			case 24:// 应用认证失败
				stopProgressDialog2();
				appCertificationFailure();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Text and type are applied only when no dialog exists; runStepAfter(time) closes it and runs
	 * the step in m_What. Example: "登录失败" with type 0 and 2000 while m_What is 13 shows for 2000
	 * ms, then opens the login screen.
	 */
	private void startProgressDialog(String des, int type, long time) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context, type);
			progressDialog.setMessage(des);
		}
		progressDialog.show();
		runStepAfter(time);

	}

	/**
	 * 弹框
	 * 
	 * @param content
	 *            弹框内容
	 */
	private void startProgressDialog2(String content) {

		// Text is set only on creation; a call while a dialog is still open reshows it with the
		// older text.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(context);
			progressDialog2.setMessage(content);
		}
		progressDialog2.show();
	}

	/**
	 * Nulling the field makes the next startProgressDialog build a new dialog with the new text
	 * and type.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * 
	 * 关闭progressdialog2
	 */
	private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}

	}

	/**
	 * 
	 * 登录判断
	 */
	private void login() {

		// Credentials in the launcher info file take priority over those saved by the SDK.
		String launcherAccount = FileUtils.getSTBINFO("loginName",
				Constant.LAUNCHERSTBINFOPATH);
		String launcherPwd = FileUtils.getSTBINFO("pwd",
				Constant.LAUNCHERSTBINFOPATH);
		boolean emptyLauncherAccount = Tools.isEmptyOrNull(launcherAccount);
		boolean emptyLauncherPwd = Tools.isEmptyOrNull(launcherPwd);

		if (!emptyLauncherAccount && !emptyLauncherPwd) {

			UseInfoLogin(launcherAccount, launcherPwd);

		} else {

			String sdkAccount = FileUtils.getSTBINFO("userAccount",
					Constant.SDKSTBINFOPATH);
			String sdkPwd = FileUtils.getSTBINFO("userPassword",
					Constant.SDKSTBINFOPATH);
			Constant.isGuest = FileUtils.getSTBINFO("isGuest",
					Constant.SDKSTBINFOPATH);
			Constant.isAutoLogin = FileUtils.getSTBINFO("isAutoLogin",
					Constant.SDKSTBINFOPATH);

			boolean emptySdkAccount = Tools.isEmptyOrNull(sdkAccount);
			boolean emptySdkPwd = Tools.isEmptyOrNull(sdkPwd);

			// Automatic paths run only on B2B devices or when Tools.needAutoLogin holds; order is
			// saved account and password, then guest creation, then, on B2B only, an account
			// fetched by machine id.
			if (Tools.isB2B() || Tools.needAutoLogin()) { // 自动登录和游客登录

				if (!emptySdkPwd && !emptySdkAccount) {
					UseInfoLogin(sdkAccount, sdkPwd);
				} else if (Tools.isGuest()) {
					if (!emptySdkAccount) {
						// A saved guest account name goes into Constant.Account, though a new
						// guest is still created.
						Constant.Account = sdkAccount;
					}
					doGuestAuto();
				} else if (Tools.isB2B()) {
					List<String> tmpList = new ArrayList<String>();
					tmpList.add(Tools.getMachineimie());
					m_What = 2;
					// m_What 2 makes requestDidFinished parse the quick-user reply; message 2 has
					// no handler case.
					new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.QuickUser_TAG, this, context);
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					jumpLogin();
				}

			} else {
				jumpLogin();
			}

		}

	}

	/**
	 * 
	 * 游客登录
	 */
	private void doGuestAuto() {
		// Guest creation sends no parameters; message 8 shows the logging-in dialog and dealGuest
		// handles the reply.
		List<String> createlist = new ArrayList<String>();
		m_What = 8;
		new AsyncHttpRequest().doRequest(createlist, AsyncHttpRequest.GuestCreate_TAG, this, context);
		Message message = new Message();
		message.what = 8;
		handler.sendMessage(message);
	}

	/**
	 * 
	 * 应用认证
	 */
	private void authApp() {
		// Uses the game id from Init and the user id from the login reply, so it must follow a
		// successful login.
		List<String> tmpList = new ArrayList<String>();
		tmpList.add(Constant.gameId);
		tmpList.add(Constant.userId);

		m_What = 9;
		new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.Certification_TAG, this, context);

		Message message = new Message();
		message.what = 9;
		handler.sendMessage(message);
	}

	/**
	 * 
	 * 从sdk跳到登录模块
	 */
	private void jumpLogin() {
		// NEW_TASK is needed because the stored context may not be an Activity.
		SysApplication.getInstance().exit();
		Intent intent = new Intent(context, LoginBase.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 应用认证
	 * 
	 * @param str
	 *            返回json
	 */
	private void startAuth(String str) {
		// Any outcome other than flag success (empty body, another flag, missing key or malformed
		// JSON) becomes message 11, the authorization-failed path.
		Message msg = new Message();
		try {
			if (!Tools.isEmpty(str)) {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("flag").equals("success")) {
					msg.what = 10;
					m_What = 10;
					handler.sendMessage(msg);
				} else {
					msg.what = 11;
					m_What = 11;
					handler.sendMessage(msg);
				}
			} else {
				msg.what = 11;
				m_What = 11;
				handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = 11;
			m_What = 11;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 
	 * 处理登录返回的结果
	 * 
	 * @param msg
	 *            登录返回的json
	 */
	private void dealwithResult(String msg) {
		// The login reply nests a second JSON document as a string under "json"; a missing key
		// throws JSONException and is handled as failure (7).
		try {
			JSONObject jObject = new JSONObject(msg);

			returnCode = jObject.getString("returnCode");

			JSONObject jObject2 = new JSONObject(jObject.getString("json"));

			if (jObject2.getString("flag").equals("success")
					&& returnCode.equals("0")) {

				// authApp and startGetPrice read this user id later; cpId is applied only when
				// present and not JSON null.
				Constant.userId = jObject2.getString("userId");

				if (!jObject2.isNull("cpId")) {
					Tools.setCpId(jObject2.getString("cpId"));
				}
				Message message = new Message();
				message.what = 6;
				m_What = 6;
				handler.sendMessage(message);
				FileUtils.saveLoginInfo(mAccount, mPwd, "false", "true");
			} else {
				returnMsg = jObject.getString("returnMsg");
				Message message = new Message();
				message.what = 7;
				m_What = 7;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Message message = new Message();
			message.what = 7;
			m_What = 7;
			handler.sendMessage(message);
		}

	}

	/**
	 * 
	 * 显示游客登录结果
	 * 
	 * @param msg
	 *            登录请求返回的json
	 */
	private void dealGuest(String msg) {

		try {
			JSONObject jObject = new JSONObject(msg);

			// Guest success follows the normal login path (message 6, then authApp); the reply's
			// login name replaces mAccount and is saved with the text "null" as password.
			if (jObject.getString("flag").equals("success")) {
				Constant.userId = jObject.getString("userId");
				if (!jObject.isNull("cpId")) {
					Tools.setCpId(jObject.getString("cpId"));
				}

				Message message = new Message();
				message.what = 6;
				m_What = 6;
				handler.sendMessage(message);
				mAccount = jObject.getString("loginName");
				FileUtils.saveLoginInfo(mAccount, "null", "true", "true");
			} else {
				Message message = new Message();
				message.what = 7;
				m_What = 7;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Message message = new Message();
			message.what = 7;
			m_What = 7;
			handler.sendMessage(message);
		}

	}

	/**
	 * Login opens the login screen; cancel only closes the dialog.
	 */
	private void noPaydialog() {
		CustomDialog dialog = new CustomDialog.Builder(context, true)
				.setMessage("未登录，请先登录!")
				.setPositiveButton("立即登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jumpLogin();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		try {
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Schedules a repeating wakeup broadcast to DataReceiver every 300000 ms (5 minutes) from now
	 * on elapsed realtime, so clock changes do not shift it. Reusing the same intent and request
	 * code 0 makes a new schedule replace the earlier alarm.
	 */
	private void sendDataBroadcastRepeat(Context context) {

		File file = new File(Constant.BASESTBINFOPATH,
				Constant.RUNDATA);

		// Both branches set the same alarm; an existing run-data file only adds an extra
		// StatRunData.addData call first.
		if (!file.exists()) {

			Intent task = new Intent(context, DataReceiver.class);

			task.setAction(Constant.DATAACTION);

			PendingIntent sender = PendingIntent.getBroadcast(context, 0, task,
					0);

			// 开始时间

			long firstime = SystemClock.elapsedRealtime();

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// 每隔5分钟发送一次广播

			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					300000, sender);

		} else {

			StatRunData.addData();

			Intent task = new Intent(context, DataReceiver.class);

			task.setAction(Constant.DATAACTION);

			PendingIntent sender = PendingIntent.getBroadcast(context, 0, task,
					0);

			long firstime = SystemClock.elapsedRealtime();

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// 每隔5分钟发送一次广播

			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					300000, sender);

		}

	}

}
