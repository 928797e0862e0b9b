/*
 * Parses a payment reply in JSON into a message, a status and an optional nested order that holds
 * code_url. Each fromJson copies only the keys that are present, so a missing key leaves null,
 * zero or a null orderInfo.
 */
package com.ixsario.sdk.pay.yee;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayInfo implements Serializable {

	public String message;

	public int status;

	public OrderInfo orderInfo;

	public static class OrderInfo implements Serializable {
		public String code_url;

		public static OrderInfo fromJson(JSONObject json)
				throws JSONException {
			OrderInfo d = new OrderInfo();
			if (json.has("code_url"))
				d.code_url = json.getString("code_url");
			return d;
		}
	}

	public static WeiXinPayInfo fromJson(
			JSONObject json) throws JSONException {
		WeiXinPayInfo o = new WeiXinPayInfo();
		if (json.has("message"))
			o.message = json.getString("message");
		if (json.has("status"))
			o.status = json.getInt("status");
		// The nested "data" object is parsed by OrderInfo.fromJson; without it orderInfo stays
		// null.
		if (json.has("data"))
			o.orderInfo = OrderInfo.fromJson(json
					.getJSONObject("data"));
		return o;
	}
}
