package com.shengpay.smc.sdk.vo;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the Shengpay SDK's order: its fields as JSON, signed with the sender key (MD5) when the client signs. */
public class OrderInfo {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private String senderKey = "";
	private boolean signFromClient;

	public void setSenderId(String v) { fields.put("senderId", v); }
	public void setSenderKey(String v) { senderKey = v; }
	public void setPageUrl(String v) { fields.put("pageUrl", v); }
	public void setNotifyUrl(String v) { fields.put("notifyUrl", v); }
	public void setProductName(String v) { fields.put("productName", v); }
	public void setOrderAmount(String v) { fields.put("orderAmount", v); }
	public void setOrderTime(String v) { fields.put("orderTime", v); }
	public void setSendTime(String v) { fields.put("sendTime", v); }
	public void setTraceNo(String v) { fields.put("traceNo", v); }
	public void setOrderNo(String v) { fields.put("orderNo", v); }
	public void setPayerMobileNo(String v) { fields.put("payerMobileNo", v); }
	public void setPayType(String v) { fields.put("payType", v); }
	public void setBuyerIp(String v) { fields.put("buyerIp", v); }
	public void setSignFromClient(boolean v) { signFromClient = v; }
	public void setPayChannel(String v) { fields.put("payChannel", v); }
	public void setMerchantMemberId(String v) { fields.put("merchantMemberId", v); }

	public JSONObject getOrderInfoJson() {
		JSONObject json = new JSONObject(fields);
		if (signFromClient) {
			StringBuilder text = new StringBuilder();
			for (Object value : fields.values()) {
				text.append(value == null ? "" : value);
			}
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(text.append(senderKey).toString().getBytes("UTF-8"))) {
					hex.append(String.format("%02X", b));
				}
				json.put("signMsg", hex.toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return json;
	}
}
