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
		int i = 0;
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
					return i;
				}
				Logger.i("info-11", u.toString());
			} catch (Exception e1) {
				try {
					Logger.i("info-11", e1.getMessage());
				} catch (Exception e2) {
					throw e2;
				}
			}
			// An unparsable local version goes to the outer catch, giving -1.
			double localNum = 0;
			try {
				localNum = Double.valueOf(localVersion);
			} catch (Exception e1) {
				throw e1;
			}
			// Versions are compared as decimals. Local "1.2" against remote "1.10" is 1.2 > 1.1,
			// so no update. An unparsable remote version also gives 0.
			try{
			double remoteNum = Double.valueOf(u.getVersion());
				if(localNum>remoteNum){
					return i;
				}
			}catch(Exception c){
				return i;
			}
			try {
				if("1".equals(u.getType())){
					i = 1;
				}else if("2".equals(u.getType())){
					i = 2;
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			Logger.e("info-update", e);
			i = -1;
		}
		return i;
	}

	

}
