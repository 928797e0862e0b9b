/*
 * Parses the payment SDK's JSON callback body into a read-only result that pairs the SDK order
 * number with the app's own order serial for later server verification.
 */
package com.zalrevia.ott.util.lsgame_pay;

import com.zalrevia.ott.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LSGameResultEntity {
	
	private String result;
	private String orderNumber;
	private String ykOrderNumber;	// 己方订单号
	private boolean isSuccees = false;
	
	private LSGameResultEntity(){}
	
	/**
	 * Returns null only when src is not parseable JSON; if a key is missing, the entity already
	 * exists and comes back with success still false. Only the exact string "true" under "result"
	 * counts as success.
	 */
	public static LSGameResultEntity parse(String src, String ykOrderNumber){
		LSGameResultEntity le = null;

		try {
			JSONObject js = new JSONObject(src);
			le = new LSGameResultEntity();
			le.result = js.getString("result");
			Logger.e("info-lsgame-json=======================", le.result);
			le.orderNumber = js.getString("orderNumber");
			
			if ("true".equals(le.result)) le.isSuccees = true;
			
			le.ykOrderNumber = ykOrderNumber;
		} catch (JSONException e) {
			Logger.e("info-lsgame-json", e);
		}

		return le;
	}
	
	
	public boolean result() { return isSuccees; }
	public String getLSGameOrderNumber() { return orderNumber; }
	public String getZalreviaOrderNumber() { return ykOrderNumber; }
}
