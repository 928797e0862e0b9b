/*
 * Sends an order id to a remote payment-result endpoint as a JSON body through
 * HttpConnection.httpResponse and returns the reply text.
 */
package com.zentalin.cpserver;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayResults {
	
	private static String url = "https://appcenter.example/OTTAppCenterZH/api/OrderPayResults.action";
	
	public static String getOrderPayResults(String orderId) throws JSONException{
		JSONObject jObject = new JSONObject();
		jObject.put("orderId", orderId);
		String json = jObject.toString();
		String str = HttpConnection.httpResponse(url,json);
		// A null or whitespace-only reply becomes an empty string, so callers never get null back.
		if(isEmpty(str)){
			str = "";
		}
		return str;
	}
	
	/**
	 * True for null and for text that trims to nothing, such as "  ".
	 */
	public static boolean isEmpty(String param) {
		return param == null || "".equals(param.trim());
	}
}
