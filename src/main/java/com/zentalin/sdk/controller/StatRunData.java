/*
 * Collects user-action records in memory, writes them to a run-data file on external storage, and
 * uploads that file to a report endpoint. countInfo appends a record of game id, user id, tag and
 * epoch-millisecond time to the static infoArray. addData turns the buffered records into
 * CRLF-separated lines, with every key and value passed through SecrityTools.aesEncrypt, appends
 * them to the file and clears the buffer. The two send methods each start a thread that posts the
 * file as multipart through uploadFile, which deletes it once the server answers flag success;
 * until then, lines keep accumulating in the file.
 */
package com.zentalin.sdk.controller;

import android.content.Context;
import android.os.Environment;

import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.SecrityTools;
import com.zentalin.sdk.tool.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class StatRunData {
	
	/**
	 * Created on the first countInfo call; each entry holds gameId, userId, tag and time, matching
	 * baseString by index.
	 */
	static ArrayList<String[]> infoArray = null;
	
	/**
	 * Keys include their double quotes, so an unencrypted pair reads "gameId":value.
	 */
	static String[] baseString = {
		"\"gameId\"",
		"\"userId\"",
		"\"actionTag\"",
		"\"actionTime\"",
	};
	
	/**
	 * Set by both send methods before their threads start.
	 */
	static Context mContext = null;
	public static void countInfo(String tag){
		if(infoArray == null){
			infoArray = new ArrayList<String[]>();
		}
		String time = String.valueOf(System.currentTimeMillis());
		// Both ids must be non-empty for either to be recorded; otherwise both are stored as the
		// literal text "null", so a record never mixes a real id with a missing one.
		if (!Tools.isEmpty(Constant.userId)&& !Tools.isEmpty(Constant.gameId)) {
			String[] tmpString = { Constant.gameId, Constant.userId, tag, time };
			infoArray.add(tmpString);
		} else {
			String[] tmpString = { "null", "null", tag, time };
			infoArray.add(tmpString);
		}
	}
	public static void addData(){

		// Nothing is written when external storage is not mounted, and the buffer is kept for a
		// later call.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = new File(Constant.BASESTBINFOPATH);
				File file = new File(Constant.BASESTBINFOPATH + Constant.RUNDATA);

				if (!path.exists()) {
					path.mkdir();
				}
					if(infoArray != null && !infoArray.isEmpty()){
						String s = "";
						int tmpSize = infoArray.size();
						// every key and value is encrypted on its own
						for (int i = 0; i < tmpSize; i++) {
							String[] tmpInfo = infoArray.get(i);
							s += SecrityTools.aesEncrypt(baseString[0]) + ":" + SecrityTools.aesEncrypt(tmpInfo[0]) + ","
									+ SecrityTools.aesEncrypt(baseString[1]) + ":" + SecrityTools.aesEncrypt(tmpInfo[1]) + ","
									+ SecrityTools.aesEncrypt(baseString[2]) + ":" + SecrityTools.aesEncrypt(tmpInfo[2]) + ","
									+ SecrityTools.aesEncrypt(baseString[3]) + ":" + SecrityTools.aesEncrypt(tmpInfo[3])
									+"\r\n";
						}
						if(!file.exists()){
							file.createNewFile();
						}
						FileUtils.appendMethod(Constant.BASESTBINFOPATH + Constant.RUNDATA, s);
						// cleanInfo runs only after appendMethod returns, so if encryption or
						// writing throws, the swallowed exception leaves the records buffered for
						// the next addData.
						cleanInfo();
					}
					// Called even when no records were buffered, as long as nothing above threw.
					FileUtils.saveExitTime();
			} 		
			catch (Exception e) {}
		}
		
	}
	
	/**
	 * 游戏启动时，发送错误数据
	 */
	public static void setFileToServiceAtGameStart(Context context){
		mContext = context;
		
		new Thread(new Runnable(){
			
			@Override
			public void run() {

				File mfile = new File(Constant.BASESTBINFOPATH + Constant.RUNDATA);
				// 上一次没有发送成功的错误日志，需要重新发送
				if (mfile.exists()) {
					// This local list shadows the static infoArray, so the exit record stays apart
					// from buffered records and cleanInfo does not touch it.
					ArrayList<String[]> infoArray = new ArrayList<String[]>();

					// "gameId","userId","actionTag", "actionTime"
					String gameId = FileUtils
							.getSTBINFO(
									"gameId",
									Constant.SDKEXITGAMEPATH
											+ Constant.SDKEXITGAMENAME);
					String userId = FileUtils
							.getSTBINFO(
									"userId",
									Constant.SDKEXITGAMEPATH
											+ Constant.SDKEXITGAMENAME);
					String time = FileUtils.getSTBINFO(
							"gameExitTime",
							Constant.SDKEXITGAMEPATH
									+ Constant.SDKEXITGAMENAME);
					// The exit record takes game id, user id and exit time from the exit-game
					// file, and uses Constant.TAG_GAME_EXIT as its tag.
					String[] tmpString = {
							SecrityTools.aesEncrypt(gameId),
							SecrityTools.aesEncrypt(userId),
							SecrityTools.aesEncrypt(Constant.TAG_GAME_EXIT),
							SecrityTools.aesEncrypt(time) };
					infoArray.add(tmpString);
					
					String s = "";
					int tmpSize = infoArray.size();
					for (int i = 0; i < tmpSize; i++) {
						String[] tmpInfo = infoArray.get(i);
						// Unlike addData, only the values are encrypted here; the quoted keys are
						// written in plain text.
						s += baseString[0] + ":" + tmpInfo[0] + ","
								+ baseString[1] + ":" + tmpInfo[1] + ","
								+ baseString[2] + ":" + tmpInfo[2] + ","
								+ baseString[3] + ":" + tmpInfo[3]
								+"\r\n";
					}
					// The exit record is appended before the upload, so the posted file includes
					// it alongside any lines addData wrote earlier.
					FileUtils.appendMethod(Constant.BASESTBINFOPATH + Constant.RUNDATA,
							s); 
					Map<String, File> filesMap = new HashMap<String, File>();
					String filename = mfile.getName();
					filesMap.put(filename, mfile);
					uploadFile("http://ott.example/OTTAppCenterZH/api/detectReport.action", filesMap, "");
	
				}
				
			}
		}).start();

	}
	
	/**
	 * 发送错误数据
	 */
	public static void sendFiletoService(Context context){
		mContext = context;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Uploads the file as it stands without adding a record; if the file is missing,
				// nothing is sent.
				File mfile = new File(Constant.BASESTBINFOPATH + Constant.RUNDATA);
				if (mfile.exists()) {
					Map<String, File> filesMap = new HashMap<String, File>();
					String filename = mfile.getName();
					filesMap.put(filename, mfile);
					uploadFile("http://ott.example/OTTAppCenterZH/api/detectReport.action", filesMap, "");
				}

			}
		}).start();
	}
	
	
	private static void cleanInfo(){
		if(infoArray!= null){
			infoArray.clear();
		}
	}
	
	/**
	 * 发送文件
	 * 
	 * @param url
	 * @param filesMap
	 * @param request
	 * @return 服务器返回 success 时为 true
	 */
	private static boolean uploadFile(String url, Map<String, File> filesMap,String request) {

		// Stays false on a non-200 status, an empty decoded body, a flag other than success, or
		// any exception.
		boolean isOK = false;
		String mac = null; 
		// The mac header falls back to the literal macnull when Constant.Mac is empty.
		if(!Tools.isEmpty(Constant.Mac)){
			mac = Constant.Mac;
		}else{
			mac = "macnull";
		}
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setHeader("mac", mac);
			MultipartEntity mEntity = new MultipartEntity();// 创建MultipartEntity

			ContentBody strBody = new StringBody(request);
			// The request string goes in a part with an empty name, ahead of the files; both
			// callers pass "".
			mEntity.addPart("", strBody);
			Iterator<String> iterator = filesMap.keySet().iterator();
			while (iterator.hasNext()) {
				String fileName = iterator.next();// 循环读取文件名
				ContentBody cBody = new FileBody(filesMap.get(fileName));// 将文件信息提交到FileBody对象中
				// Each map entry becomes a file part named by its key, which here is the run-data
				// file's own name.
				mEntity.addPart(fileName, cBody);// 将创建的数据体写入

			} // END WHILE
			httpRequest.setEntity(mEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The body is passed through Tools.decode before JSON parsing. getString throws if
				// flag is absent, and the catch turns that into a false result.
				String strResult = Tools.decode(EntityUtils.toString(httpResponse.getEntity()));
					if(!Tools.isEmpty(strResult)){
						JSONObject jObject = new JSONObject(strResult);
						String result = jObject.getString("flag");
						if(result.equals("success")){// 发送成功
							// The run-data file is deleted only after a confirmed success, so
							// after a failure the same lines are sent again next time.
							File file = new File(Constant.BASESTBINFOPATH, Constant.RUNDATA);
							if (file.exists()) {
								file.delete();   //保存后，删除本地文件
							}
							isOK = true;
						}
					}
			}else {
				Tools.decode(httpResponse.getStatusLine().toString());
				isOK = false;
			}
			
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		return isOK;
	}
	
}
