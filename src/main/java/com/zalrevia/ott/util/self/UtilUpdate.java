package com.zalrevia.ott.util.self;

import android.content.Context;

import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

public class UtilUpdate {

	/**
	 * Returns 0 for no update, 1 or 2 from the update type, and -1 on failure.
	 */
	public static int update(Context con) {
		int result = 0;
		String response = UtilNet.getResponseFromUrlByGET(
				UtilgetValue.getQuestStr(5), "info-update",
				5, 1000);
		try {
			UtilJson.parseUpdate(response);
			UpdataEntity u = UtilJson.getUpdate();
			String localVersion = ValueStatic.V_version;
			// Equal version strings mean no update. With a null update this step throws, is only
			// logged, and the numeric check below then returns 0.
			try {
				if(localVersion.equals(u.getVersion())){
					return result;
				}
				Logger.i("info-11", u.toString());
			} catch (Exception e1) {
				Logger.i("info-11", e1.getMessage());
			}
			// An unparsable local version goes to the outer catch, giving -1.
			int[] localNum = parts(localVersion);
			// Versions are compared part by part as whole numbers. Local "1.2" against remote
			// "1.10" is 2 < 10, so an update. An unparsable remote version gives 0.
			try{
			int[] remoteNum = parts(u.getVersion());
				if(compare(localNum, remoteNum)>0){
					return result;
				}
			}catch(Exception e){
				return result;
			}
			if("1".equals(u.getType())){
				result = 1;
			}else if("2".equals(u.getType())){
				result = 2;
			}

		} catch (Exception e) {
			Logger.e("info-update", e);
			result = -1;
		}
		return result;
	}

	/**
	 * The dot-separated parts of a version as whole numbers; "1.10.2" gives 1, 10 and 2.
	 */
	private static int[] parts(String version) {
		String[] s = version.split("\\.");
		int[] n = new int[s.length];
		for (int k = 0; k < s.length; k++) {
			n[k] = Integer.parseInt(s[k]);
		}
		return n;
	}

	/**
	 * Compares part by part; a missing part counts as 0, so "1.0" equals "1".
	 */
	private static int compare(int[] a, int[] b) {
		for (int k = 0; k < Math.max(a.length, b.length); k++) {
			int x = k < a.length ? a[k] : 0;
			int y = k < b.length ? b[k] : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

}
