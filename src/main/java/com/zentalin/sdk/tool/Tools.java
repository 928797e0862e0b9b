/*
 * Static helpers shared across the SDK: string checks, stream reading, Base64 and MD5 conversion,
 * and dip/pixel conversion. Device identity values are read once and cached in static fields of
 * Constant, so every caller sees the same value, and a blank result is read again on the next
 * call. Platform flags are read from Constant as strings. dealWithLocalAuth pairs two
 * comma-separated lists from the launcher info file by position to decide local access.
 * sendTokenBroadcast schedules a repeating alarm that delivers token broadcasts to TokenReceiver.
 */
package com.zentalin.sdk.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.zentalin.sdk.controller.TokenReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	/**
	 * Whitespace-only input counts as empty because the value is trimmed before comparing, so "  "
	 * returns true.
	 */
	public static boolean isEmpty(String temp) {
		if (temp == null || "".equals(temp.trim()))
			return true;
		else
			return false;
	}

	/**
	 * Also treats the literal text "null", after trimming, as empty.
	 */
	public static boolean isEmptyOrNull(String temp) {
		if (temp == null || "".equals(temp.trim()) || "null".equals(temp.trim()))
			return true;
		else
			return false;

	}

	/**
	 * Reads the stream as UTF-8 line by line and appends lines without their line breaks, so
	 * "a\nb" comes back as "ab". Returns "" if reading fails, and the stream is left open for the
	 * caller to close.
	 */
	public static String getContent(InputStream in) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String temp = bf.readLine();

			while (temp != null) {
				sb.append(temp);
				temp = bf.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	public static String decode(String str) {
		// The decoded bytes are turned into a String with the platform default charset.
		byte[] bytes = Base64.decode(str, Base64.DEFAULT);
		return new String(bytes);
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest of the string's default-charset bytes into 32 lowercase
	 * characters. Returns null only if the MD5 algorithm is unavailable.
	 */
	public static String getMD5(String password) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] bytes = messageDigest.digest(password.getBytes());
			StringBuffer stringBuffer = new StringBuffer();
			for (byte temp : bytes) {
				int bt = temp & 0xff;
				String hexValue = Integer.toHexString(bt);
				// toHexString drops leading zeros, so byte 0x0a gives "a"; prefixing 0 keeps two
				// characters per byte.
				if (hexValue.length() == 1) {
					stringBuffer.append(0);
				}
				stringBuffer.append(hexValue);
			}
			return stringBuffer.toString();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * matches() requires the whole input to fit the pattern, not just a part of it, and the
	 * pattern is compiled again on each call.
	 */
	public static boolean match(String regular, String testNumber) {
		Pattern p = Pattern.compile(regular);
		Matcher m = p.matcher(testNumber);
		return m.matches();
	}

	// 获取机器标示码
	public static String getMachineimie() {
		// The value stored under the MAC key in the system info file is cached in Constant.JQM; a
		// blank read leaves the cache blank, so the file is read again next time.
		if (isEmpty(Constant.JQM)) {

			Constant.JQM = FileUtils.getSTBINFO("MAC",
					Constant.SYSTEMSTBINFOPATH);
			return Constant.JQM;
		} else {
			return Constant.JQM;
		}
	}

	// 获取Mac地址做为机器码
	public static String getMac() {
		// An empty address leaves Constant.Mac blank, so the command runs again on the next call.
		if (isEmpty(Constant.Mac)) {
			Constant.Mac = getMacAddress();
			return Constant.Mac;
		} else {
			return Constant.Mac;
		}
	}

	/**
	 * Returns the hardware address with colons and spaces removed, or "" when no HWaddr line is
	 * found or the command fails.
	 */
	public static String getMacAddress() {

		String call = callCmd("busybox ifconfig", "HWaddr");
		String address = call;

		if (call == null) {
			address = "";
			return address;
		}

		if (call.length() > 0 && call.contains("HWaddr")) {

			// Takes the text after "HWaddr" up to but not including the last character of the
			// line. For example "eth0 ... HWaddr aa:bb:cc:dd:ee:ff " gives " aa:bb:cc:dd:ee:ff",
			// and stripping spaces and joining the colon-separated parts then gives
			// "aabbccddeeff".
			String mac = call.substring(call.indexOf("HWaddr") + 6,
					call.length() - 1);

			if (mac.length() > 1) {
				mac = mac.replaceAll(" ", "");
				address = "";
				String tmp[] = mac.split(":");
				for (int i = 0; i < tmp.length; ++i) {

					address += tmp[i];

				}
			}
		}

		return address;
	}

	// 返回第一条包含filter的输出行，没有则返回null
	public static String callCmd(String cmd, String filter) {
		// Returns "" rather than null when exec or reading throws, because the exception leaves
		// result at this starting value.
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());

			BufferedReader br = new BufferedReader(is);

			line = br.readLine();
			while (line != null && !line.contains(filter)) {
				line = br.readLine();
			}
			result = line;
		} catch (Exception e) {

		}

		return result;
	}

	// 获取设备Id
	public static String getDeviceId(Context ctx) {
		TelephonyManager tManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds a positive result to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isB2B() {
		// True only when both ISLS and net_PlatformObject equal "1".
		if (isLs() && isSp()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These flag checks compare stored strings: ISLS, ISSINGLE and the platform flag count as set
	 * only when exactly "1", isGuest and isAutoLogin only when exactly "true", and null always
	 * means false.
	 */
	public static boolean isSp() {
		if (Constant.net_PlatformObject == null) {
			return false;
		} else {
			return Constant.net_PlatformObject.equals("1") ? true : false;
		}
	}

	public static void setCpId(String cpId) {
		// Blank ids are ignored, so an existing Constant.cpID is kept.
		if (!isEmpty(cpId)) {
			Constant.cpID = cpId;
		}

	}

	public static boolean isLs() {
		if (Constant.ISLS == null) {
			return false;
		} else {
			return Constant.ISLS.equals("1") ? true : false;
		}
	}

	public static boolean isSigle() {
		if (Constant.ISSINGLE == null) {
			return false;
		} else {
			return Constant.ISSINGLE.equals("1") ? true : false;
		}
	}

	public static boolean isGuest() {
		if (Constant.isGuest == null) {
			return false;
		} else {
			return Constant.isGuest.equals("true") ? true : false;
		}
	}

	public static boolean needAutoLogin() {
		if (Constant.isAutoLogin == null) {
			return false;
		} else {
			return Constant.isAutoLogin.equals("true") ? true : false;
		}
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in reverse: 5px at density 1.5 gives 3.33 + 0.5, which truncates
		// to 3dp.
		return (int) (pxValue / scale + 0.5f);

	}
	
	public static String[] convertStrToArray(String str,String split){  
	    // split takes a regular expression, so separators such as "." or "|" must be escaped.
	    // Trailing empty entries are dropped, so "a,b," gives two items.
	    return str.split(split);   
	}
	
	
	/**
	 * Grants local access when the current Constant.gameId has a paired single value other than
	 * "0" and the gameId list is not blank.
	 */
	public static boolean dealWithLocalAuth(){
		HashMap<String,String> map = new HashMap<String, String>();
		String gameidsingle = "";
		String gameid1 = "";
		String single = FileUtils.getSTBINFO("single", Constant.LAUNCHERSTBINFOPATH);
		String gameid = FileUtils.getSTBINFO("gameId", Constant.LAUNCHERSTBINFOPATH);
		if(!isEmpty(single) && !isEmpty(gameid)){
			String[] singlearray = convertStrToArray(single, ",");
			String[] gameidaray = convertStrToArray(gameid, ",");
			// The nested loops pair entry i of each list only when the indexes are equal, so
			// pairing stops at the shorter list. A repeated game id keeps the value of its last
			// occurrence.
			for(int i=0; i<singlearray.length; i++){
				for(int j=0; j<gameidaray.length; j++){
					if (i == j) map.put(gameidaray[j], singlearray[i]);	
				}
			}
			Set<String> set = map.keySet();
			for(String key : set){
			}
			
			try {
				// getString throws when Constant.gameId has no entry, which leaves gameidsingle
				// blank so the method returns false. Example: single "1,0" and gameId "a,b" with
				// current id "b" read "0" and return false.
				JSONObject jObject = new JSONObject(new Gson().toJson(map));
				gameidsingle = jObject.getString(Constant.gameId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(!isEmpty(gameidsingle)){
				if(gameidsingle.equals("0")){
					return false;
				}else{
					// The ids are joined only to test that at least one of them is non-blank.
					for(String str: gameidaray){
						gameid1+=str;
					}
					if(!isEmpty(gameid1)){
						return true;
					}else{
						return false;
					}
				}		
			}
			return false;
		}else{
			return false;
		}
				
	}
	/**
	 * 
	 * 设置闹钟，周期性地向TokenReceiver发送token广播
	 * 
	 * @param ctx
	 * @param tokentype
	 */
	public static void sendTokenBroadcast(Context ctx,String tokentype){
		Intent intent = new Intent(ctx, TokenReceiver.class);
        intent.setAction(Constant.TOKENACTION);
        intent.putExtra("tokentype", tokentype);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes each call reuse the same
        // PendingIntent and replace its tokentype extra. setRepeating on that PendingIntent then
        // replaces any earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The first trigger time is the current elapsed time, so the first broadcast fires right
        // away, and the wakeup type wakes the device for each delivery.
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // 25分钟一个周期，不停的发送广播
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 25 * 60 * 1000,
        		pendingIntent);
	}
}
