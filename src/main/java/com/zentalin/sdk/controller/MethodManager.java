/*
 * Wraps the server's app-center API as one method per endpoint. A method puts its string arguments
 * into a JSONObject under fixed keys, serialises it, and posts it through the shared
 * HttpConnection singleton together with the caller's Context. Most methods then read the reply's
 * JSON text from the returned Response and replace a value that Tools.isEmpty reports as empty
 * with the empty string. LOGIN, MODIFYUSER, registerUser and getGameId instead hand back the whole
 * Response, while GameStartAndExit, GameOnlineStatistics and addGameHonor drop it. The lazily
 * created instance is the only state the class keeps, so its methods can be called in any order.
 */
package com.zentalin.sdk.controller;

import android.content.Context;

import com.zentalin.sdk.tool.HttpConnection;
import com.zentalin.sdk.tool.Response;
import com.zentalin.sdk.tool.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodManager {
	/**
	 * Created by getInstance on first use and shared afterwards; the class holds no per-call data
	 * besides this reference.
	 */
	private static MethodManager methodManager;
	
	/**
	 * Creates the manager on the first call only, and at that moment also calls
	 * HttpConnection.getInstance() once; later calls return the same object without touching
	 * HttpConnection.
	 */
	public static MethodManager getInstance(){
		if(methodManager == null){
			methodManager = new MethodManager();
			HttpConnection.getInstance();
		}
		return methodManager;
	}

	/**
	 * Sends appId and appKey, e.g. {"appId":"a1","appKey":"k1"}, and returns the reply text or ""
	 * when it is empty. With literal keys, put does not throw on a null argument; org.json removes
	 * that key instead, so the body simply lacks it.
	 */
	public String getAppCertification(String appId,String appKey,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("appId", appId);
		jObject.put("appKey", appKey);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/getAppCertification.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
		
	}
	
	/**
	 * Posts an empty request body rather than a JSON object, so no parameters reach the server;
	 * the reply text is normalised like the other String methods.
	 */
	public String getPlatformObject(Context context){
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/mach/findInformation.action",context,"");
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Sends {"userId":<userid>}, so getUserInfo("42", ctx) posts {"userId":"42"}.
	 */
	public String getUserInfo(String userid,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userid);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/findUserInfo.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Builds exactly the same body as getUserInfo; only the server action that answers differs.
	 */
	public String getUserDetails(String userId,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getUserDetails.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Reports a game start or exit, with the action string passed through unchanged. The Response
	 * is discarded, so the caller cannot tell whether the request succeeded. The key here is
	 * lowercase userid, unlike userId in the user methods.
	 */
	public void GameStartAndExit(String gamePkg,String userid, String action,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gamePkg", gamePkg);
		jObject.put("userid", userid);
		jObject.put("action", action);
		String request = jObject.toString();
		HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/startAndOut.action",context,request);
	}
	
	/**
	 * Returns the strategy text for one game; doDateStrategy posts the same {"gameId":…} body to
	 * the same endpoint.
	 */
	public String getGameStrategy(String gameId,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gameId", gameId);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/gameStrategy.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Fire-and-forget status update. Keys are sent exactly as written, here all lowercase: gameid,
	 * userid and gamepkg.
	 */
	public void GameOnlineStatistics(String gameid,String userid, String gamepkg,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gameid", gameid);
		jObject.put("userid", userid);
		jObject.put("gamepkg", gamepkg);
		String request = jObject.toString();
		HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/updateOnlineStatus.action",context,request);
	}

	/**
	 * Paging values travel as JSON strings, not numbers: getFindComments("1","20","g7",ctx) yields
	 * {"page":"1","limit":"20","gameId":"g7"}.
	 */
	public String getFindComments(String page,String limit,String gameId,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("page", page);
		jObject.put("limit", limit);
		jObject.put("gameId", gameId);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/findComments.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Posts a new comment with its tag id; the returned reply text, or "", is the only sign of the
	 * outcome.
	 */
	public String addComment(String gameId,String userid,String comment,String tagid,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gameId", gameId);
		jObject.put("userid", userid);
		jObject.put("comment", comment);
		jObject.put("tagid", tagid);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/addComment.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	
	/**
	 * Sends both the id and the account; a null for either drops that key from the body.
	 */
	public String getUserLog(String userId,String userAccount,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		jObject.put("userAccount", userAccount);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/findUserLog.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	
	/**
	 * All six order fields travel as strings, so amounts keep the caller's formatting: price
	 * "9.90" stays "9.90" rather than becoming the number 9.9.
	 */
	public String getOrder(String userId,String gameId,String price,String paymentType,String balance,String actualpay,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		jObject.put("gameId", gameId);
		jObject.put("price", price);
		jObject.put("paymentType", paymentType);
		jObject.put("balance", balance);
		jObject.put("actualpay", actualpay);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getOrder.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	 
	/**
	 * Uses the lowercase userid key, unlike getUserInfo's userId.
	 */
	public String getToPayStatistics(String userid,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userid", userid);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getToPayStatistics.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}

	/**
	 * Sends product, user and a device value; the device value goes under the key machineimie
	 * exactly as given.
	 */
	public String getUserOrder(String productId,String userId,String machineimie,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("productId", productId);
		jObject.put("userId", userId);
		jObject.put("machineimie", machineimie);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getUserOrder.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Sends only the mac string and returns the reply text unparsed, so the caller must interpret
	 * it.
	 */
	public String StbAauthentication(String mac,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("mac", mac);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/mach/getBoxCertification.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	 
	/**
	 * Returns the raw Response rather than its JSON text, so the caller must handle an empty reply
	 * itself; loginName and pwd go into the body as passed.
	 */
	public Response LOGIN(String loginName,String pwd,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("loginName", loginName);
		jObject.put("pwd", pwd);
		String request = jObject.toString();
		return HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/login.action",context,request);
	}
	
	/**
	 * Sends the full profile including pwd. Any null argument is left out of the body rather than
	 * sent as JSON null.
	 */
	public Response MODIFYUSER(String userId,String loginName,String pwd,String email ,String trueName,String nickName,String sex,String birthday,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		jObject.put("loginName", loginName);
		jObject.put("pwd", pwd);
		jObject.put("email", email);
		jObject.put("trueName", trueName);
		jObject.put("nickName", nickName);
		jObject.put("sex", sex);
		jObject.put("birthday", birthday);
		String request = jObject.toString();
		return HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/modifyUser.action",context,request);
	}
	
	/**
	 * Same profile fields as MODIFYUSER minus loginName and pwd; it returns the normalised reply
	 * text instead of the Response.
	 */
	public String BINDUSER(String userId,String email ,String trueName,String nickName,String sex,String birthday,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		jObject.put("email", email);
		jObject.put("trueName", trueName);
		jObject.put("nickName", nickName);
		jObject.put("sex", sex);
		jObject.put("birthday", birthday);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/bindUser.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	
	/**
	 * Same body shape as LOGIN, {"loginName":…,"pwd":…}, posted to the registration action; the
	 * Response is returned unchanged.
	 */
	public Response registerUser(String loginName,String pwd,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("loginName", loginName);
		jObject.put("pwd", pwd);
		String request = jObject.toString();
		return HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/registerUser.action",context,request);
	}
	
	/**
	 * Sends gameId and userId, whereas getAppCertification sends appId and appKey; the two reach
	 * different actions.
	 */
	public String AppCertification(String gameId,String userId,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gameId", gameId);
		jObject.put("userId", userId);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getAppAuth.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * The gamePkg parameter goes under the lowercase key gamepkg; the caller gets the whole
	 * Response and must extract the id itself.
	 */
	public Response getGameId(String gamePkg,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gamepkg", gamePkg);
		String request = jObject.toString();
		return HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/findGameIdByPkg.action",context,request);
	}
	

	/**
	 * Posts userId, gamepkg and free-text content, and discards the Response.
	 */
	public void addGameHonor(String userId,String gamepkg,String content,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("userId", userId);
		jObject.put("gamepkg", gamepkg);
		jObject.put("content", content);
		String request = jObject.toString();
		HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/addGameDynamicinfo.action",context,request);
	} 
	/**
	 * Sends only machineCode, with no login name or password, and returns the normalised reply.
	 */
	public String quickUser(String machineCode,Context context)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("machineCode", machineCode);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/quickUser.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Uses the same string paging as getFindComments, plus a type value passed through unchanged.
	 */
	public String findGamesRecom(String page,String limit,String type,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("page", page);
		jObject.put("limit", limit);
		jObject.put("type", type);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/findGamesRecom.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	/**
	 * Sends the game id together with the lowercase userid key.
	 */
	public String getGame(String gameId,String userid,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("gameId", gameId);
		jObject.put("userid", userid);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/getGame.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Same request and endpoint as getGameStrategy; it differs only in declaring Throwable, which
	 * forces callers to catch Throwable.
	 */
	public String doDateStrategy(String gameid,Context context) throws Throwable {
		JSONObject jObject = new JSONObject();
		jObject.put("gameId", gameid);
		String request = jObject.toString();
		Response response=HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/game/gameStrategy.action",context,request);
 		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	/**
	 * Forwards orderId, state and result verbatim and returns the reply text, or "" when the reply
	 * is empty.
	 */
	public String payOrder(String orderId,String state,String result,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("orderId", orderId);
		jObject.put("state", state);
		jObject.put("result", result);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/OrderPayment.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	/**
	 * Sends only orderId to fetch that order's payment result.
	 */
	public String OrderPayResults(String orderId,Context context) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("orderId", orderId);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("http://ott.example/OTTAppCenterZH/api/getPayResults.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
	
	
	/**
	 * Takes the Context first, unlike the other methods. The key Type keeps its capital T, and
	 * userToken and machineCode are sent beside loginName and pwd, with any null one dropped from
	 * the body.
	 */
	public String SignOn(Context context,String loginName,String pwd,String Type,String userToken,String machineCode)throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("loginName", loginName);
		jObject.put("pwd", pwd);
		jObject.put("Type", Type);
		jObject.put("userToken", userToken);
		jObject.put("machineCode", machineCode);
		String request = jObject.toString();
		Response response = HttpConnection.getInstance().httpResponse("https://ott.example/OTTAppCenterZH/api/signOn.action",context,request);
		String resultmsg = response.getJson();
		if(Tools.isEmpty(resultmsg)){
			resultmsg = "";
		}
		return resultmsg;
	}
}
