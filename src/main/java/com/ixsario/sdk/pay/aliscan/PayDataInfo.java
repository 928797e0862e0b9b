/*
 * Copies a JSON reply with optional code, msg and data into public fields, with data parsed as an
 * OrderInfo holding money and the qrcode_img_url value.
 */
package com.ixsario.sdk.pay.aliscan;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataInfo implements Serializable {
	private static final long serialVersionUID = -19915938183514615L;
	public int code;
	public String msg;
	public OrderInfo data;
	
	public static class OrderInfo implements Serializable {
		public String money;
		public String qrcodeUrl;
		public static OrderInfo fromJson(JSONObject json) throws JSONException{
			OrderInfo orderInfo = new OrderInfo();
			if(json.has("money"))
				orderInfo.money = json.getString("money");
			if(json.has("qrcode_img_url"))
				orderInfo.qrcodeUrl = json.getString("qrcode_img_url");
			return orderInfo;
		}
	}

	public static PayDataInfo fromJson(JSONObject json) throws JSONException {
		PayDataInfo payDataInfo = new PayDataInfo();
		// Absent keys leave 0 or null; a present key of the wrong type makes getInt, getString or
		// getJSONObject throw JSONException to the caller.
		if(json.has("code"))
			payDataInfo.code = json.getInt("code");
		if(json.has("msg"))
			payDataInfo.msg = json.getString("msg");
		if(json.has("data"))
			payDataInfo.data = OrderInfo.fromJson(json.getJSONObject("data"));
		return payDataInfo;
	}
}
