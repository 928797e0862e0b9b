/*
 * Collects a payment result and order number through chainable setters and renders them as a JSON
 * object string.
 */
package com.zentalin.sdk.tool;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackFinished {
	
/**
 * 支付回调信息
 */
	private String result=null;
	private String orderNumber=null;

	public CallBackFinished setResult(String result) {
		this.result=result;
		return this;
	}

	public CallBackFinished setOrderNumber(String orderNumber) {
		this.orderNumber=orderNumber;
		return this;
	}
	
	/**
	 * Null fields are left out, so with only setResult("ok") called the output is {"result":"ok"};
	 * on JSONException the keys added so far are kept.
	 */
	public String toJsonString() {
		JSONObject jb=new JSONObject();
		try{
			if(result!=null){
				jb.put("result", result);
			}
			if(orderNumber!=null){
				jb.put("orderNumber", orderNumber);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jb.toString();
	}

}
