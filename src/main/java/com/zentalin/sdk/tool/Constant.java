/*
 * Holds process-wide static values shared across the SDK: mutable session fields that other code
 * reads and overwrites, device identifiers read once at class load, storage paths, key names,
 * event tag strings, broadcast action strings and server endpoint URLs. Nothing here is
 * synchronized, and the non-final fields start again from the defaults below in each new process.
 */
package com.zentalin.sdk.tool;

import android.os.Environment;

public class Constant {
	/**
	 * Computed once by Tools.getMacAddress when Constant is first loaded; later device changes are
	 * not picked up, and since the field is not final any code may reassign it.
	 */
	public static String Mac = Tools.getMacAddress();

	public static final boolean IS_READ_720_XML = true;

	/**
	 * Session state kept as text: flags such as isGuest and isAutoLogin hold "true" or "false",
	 * and ISLS or ISSINGLE hold "1", so compare them with equals rather than as booleans or
	 * numbers.
	 */
	public static String net_PlatformObject = "1";
	public static String ISLS = "1";
	public static String gameId = "";
	public static String ISSINGLE = "1";
	public static String userId = "";
	public static String Account = "";
	public static String Pwd = "";
	public static String cpID = "";
	public static String isGuest = "false";
	public static String isAutoLogin = "true";
	public static String userShowName = "";

	// 应用日志
	public static final String RUNDATA = "AC4AFE39F9DE_0_2014-01-20.log";

	// 设备静态信息保存目录
	public static final String BASESTBINFOPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/LS/";
	/**
	 * Appended to BASESTBINFOPATH, which already ends with a slash, so SDKSTBINFOPATH becomes
	 * <external storage>/LS/lssdk; the base is read from Environment once at class load.
	 */
	public static final String SDKSTBINFONAME = "lssdk";

	public static final String SDKSTBINFOPATH = BASESTBINFOPATH + SDKSTBINFONAME;

	public static final String LAUNCHERSTBINFONAME = "lslauncher";

	public static final String LAUNCHERSTBINFOPATH = BASESTBINFOPATH
			+ LAUNCHERSTBINFONAME;

	// 主动上报的信息
	public static final String SDKEXITGAMENAME = "lsexittime";
	/**
	 * Only the directory; the exit-time file name comes separately from SDKEXITGAMENAME, so
	 * callers join the two.
	 */
	public static final String SDKEXITGAMEPATH = BASESTBINFOPATH;

	/**
	 * Built from Android's system root directory rather than external storage.
	 */
	public static final String SYSTEMSTBINFOPATH = Environment
			.getRootDirectory().getAbsolutePath() + "/etc/STBINFO";

	/**
	 * Like Mac, filled once from Tools at class load.
	 */
	public static String JQM = Tools.getMachineimie();
	
	public static final String PLATFORMOBJECT = "platformobject";

	/**
	 * Key names are case-sensitive: MAC and MACINFO differ only in letter case ("mac" against
	 * "MAC"), and so do USERiD and USERID ("userid" against "userId"), so each pair names two
	 * distinct keys.
	 */
	public static final String MAC = "mac";
	public static final String SP = "SP";
	public static final String SINGLE = "single";
	public static final String RETURNCODE = "returnCode";
	public static final String RETURNMSG = "returnMsg";
	public static final String LAUNCHER_LOGINNAME = "loginName";
	public static final String LAUNCHER_PWD = "pwd";
	public static final String MACINFO = "MAC";
	
	public static final String USERiD = "userid";
	
	/**
	 * Holds the same text as the ISSINGLE default.
	 */
	public static final String SINGLEVALUE = "1";
	
	public static final String GAMEID = "gameId";
	public static final String GAMEEXITTIME = "gameExitTime";
	public static final String ISAUTOLOGIN = "isAutoLogin";
	public static final String USERID = "userId";
	public static final String USERACCOUNT = "userAccount";
	public static final String USERPASSWORD = "userPassword";
	public static final String ISGUEST = "isGuest";
	
	public static final String GUEST = "Guest";
	
	/**
	 * Event tag values are plain strings, so a misspelled tag compiles but does not match.
	 */
	public static final String TAG_GAME_START = "GAME_START";
	public static final String TAG_GAME_EXIT = "GAME_EXIT";
	public static final String TAG_MENU_OPEN = "MENU_OPEN";
	public static final String TAG_MENU_CLOSE = "MENU_CLOSE";
	public static final String TAG_PAY_START = "PAY_START";
	public static final String TAG_PAY_GO = "PAY_GO";
	public static final String TAG_PAY_SUCCESS = "PAY_SUCCESS";
	public static final String TAG_PAY_FAIL = "PAY_FAIL";
	
	/**
	 * This value ends in a space, and an exact comparison must include it.
	 */
	public static final String TAG_INIT_LOGIN = "INIT_LOGIN ";
	public static final String TAG_INIT_REGESTER = "INIT_REGESTER";
	public static final String TAG_INIT_GUEST ="INIT_GUEST";
	public static final String TAG_INIT_EXIT = "INIT_EXIT";
	
	/**
	 * GO and DO tags come in pairs per menu item; RECOMMENDED and STRATEGY have only a GO tag.
	 */
	public static final String TAG_MENU_GO_USERINFO = "GO_USERINFO";
	public static final String TAG_MENU_DO_USERINFO = "DO_USERINFO";
	
	public static final String TAG_MENU_GO_BANGDING = "GO_BANGDING";
	public static final String TAG_MENU_DO_BANGDING = "DO_BANGDING";
	
	public static final String TAG_MENU_GO_CHANGEUSER = "GO_CHANGEUSER";
	public static final String TAG_MENU_DO_CHANGEUSER = "DO_CHANGEUSER";
	
	public static final String TAG_MENU_GO_COMMENTARY = "MENU_GO_COMMENTARY";
	public static final String TAG_MENU_DO_COMMENTARY = "MENU_DO_COMMENTARY";
	
	public static final String TAG_MENU_GO_RECOMMENDED = "MENU_GO_RECOMMENDED";
	
	public static final String TAG_MENU_GO_STRATEGY = "MENU_GO_STRATEGY";
	
	public static final String TAG_MENU_GO_EXIT = "GO_EXIT";
	public static final String TAG_MENU_DO_EXIT = "DO_EXIT";
	

	// NEWURL
	public static final String YES = "yes";
	/**
	 * Lowercase textual yes and no values.
	 */
	public static final String NO = "no";

	/**
	 * BASEURL and GUESTTOKEN hold the same text, and every endpoint below repeats this prefix in
	 * full instead of building on BASEURL, so moving the server means editing each constant.
	 */
	public static final String BASEURL = "http://appcenter.example/OTTAppCenterZH/api/";

	public static final String GUESTTOKEN = "http://appcenter.example/OTTAppCenterZH/api/";

	// ContantCode

	public static final String TOKENACTION = "com.ls.action.token";

	/**
	 * Intent action strings; a sender and a receiver match only when the strings are identical.
	 */
	public static final String CHANGEACCOUNTACTION = "com.ls.action.changeaccount";

	public static final String DATAACTION = "com.ls.action.data";

	public static final String EXITGAMEACTION = "com.ls.action.exitgame";

	// 请求支付信息接口
	public static final String GETORDER = "http://appcenter.example/OTTAppCenterZH/api/getOrder.action";
	// 订单支付接口
	public static final String PAYORDER = "http://appcenter.example/OTTAppCenterZH/api/OrderPayment.action";
	// 获取用户订单记录接口
	public static final String GETUSERORDER = "http://appcenter.example/OTTAppCenterZH/api/getUserOrder.action";
	// 获取应用认证信息接口
	public static final String GETAPPCERTIFICATION = "http://appcenter.example/OTTAppCenterZH/api/getAppCertification.action";

	public static final String LOGINTOKEN = "http://appcenter.example/OTTAppCenterZH/api/signOn.action";// 获取sdk单机登录token接口

	public static final String LOGIN = "http://appcenter.example/OTTAppCenterZH/api/login.action";// 登陆接口

	public static final String REGISTERUSER = "http://appcenter.example/OTTAppCenterZH/api/registerUser.action";// 注册接口

	/**
	 * This and several endpoints below add a mach or game path segment after api/, unlike the
	 * top-level actions.
	 */
	public static final String GETPLATFORMOBJECT = "http://appcenter.example/OTTAppCenterZH/api/mach/findInformation.action";// 获取平台标记接口

	public static final String GETGAMEID = "http://appcenter.example/OTTAppCenterZH/api/game/findGameIdByPkg.action";// （游戏id根据cp提供的游戏包名）

	public static final String QUICKUSER = "http://appcenter.example/OTTAppCenterZH/api/quickUser.action";// 获取一键注册

	public static final String FINDGAMESRECOM = "http://appcenter.example/OTTAppCenterZH/api/game/findGamesRecom.action";// 获取推荐游戏接口

	public static final String APPCERTIFICATION = "http://appcenter.example/OTTAppCenterZH/api/getAppAuth.action";// 获取充值认证信息接口

	public static final String STBAUTHENTICATION = "http://appcenter.example/OTTAppCenterZH/api/mach/getBoxCertification.action";// 获取盒子认证信息

	public static final String MODIFYUSER = "http://appcenter.example/OTTAppCenterZH/api/modifyUser.action";// 修改用户信息

	public static final String ADDGAMEHONOR = "http://appcenter.example/OTTAppCenterZH/api/game/addGameDynamicinfo.action";

	public static final String GETTOPAYSTATISTICS = "http://appcenter.example/OTTAppCenterZH/api/getToPayStatistics.action";// 获取支付信息接口

	public static final String GETPAYRESULTS = "http://appcenter.example/OTTAppCenterZH/api/getPayResults.action";// 获取支付之后结果

	public static final String GETUSERDETAILS = "http://appcenter.example/OTTAppCenterZH/api/getUserDetails.action";// 获取用户详细信息返回的认证

	// 跟踪游戏异常情况
	public static final String DETECTREPORT = "http://appcenter.example/OTTAppCenterZH/api/detectReport.action";

	public static final String GETGAME = "http://appcenter.example/OTTAppCenterZH/api/game/getGame.action";// 根据游戏ID或游戏包名号获取游戏信息

	// 跟踪游戏时间
	public static final String GAMEONLINESTATISTICS = "http://appcenter.example/OTTAppCenterZH/api/game/updateOnlineStatus.action";

	public static final String GAMESTARTANDOUT = "http://appcenter.example/OTTAppCenterZH/api/game/startAndOut.action";

	public static final String GETUSERINFO = "http://appcenter.example/OTTAppCenterZH/api/findUserInfo.action";// 获取用户详细信息接口

	public static final String GETFINDCOMMENTS = "http://appcenter.example/OTTAppCenterZH/api/game/findComments.action";// 获取评论列表接口

	public static final String GETUSERLOG = "http://appcenter.example/OTTAppCenterZH/api/findUserLog.action";// 获取用户中心日志接口

	public static final String GETGAMESTRATEGY = "http://appcenter.example/OTTAppCenterZH/api/game/gameStrategy.action";// 获取游戏攻略

	public static final String GETADDCOMMENT = "http://appcenter.example/OTTAppCenterZH/api/game/addComment.action";// 添加游戏评论
	// 绑定用户接口
	public static final String BINDUSER = "http://appcenter.example/OTTAppCenterZH/api/bindUser.action";
}
