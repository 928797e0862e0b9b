/*
 * Holds the server's reply to a points action: the points before and after, the change and a
 * display string. It is filled through setters, and getIntegralTotal is the only getter.
 */
package com.zalrevia.ott.entity;

public class AddIntegralEntity {
	private String uid;
	private int integralChange;
	private String createDate;
	private String showStr;
	private int integralTotal;
	private String code;
	private int integralBefore;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIntegralChange(int integralChange) {
		this.integralChange = integralChange;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setShowStr(String showStr) {
		this.showStr = showStr;
	}

	public int getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(int integralTotal) {
		this.integralTotal = integralTotal;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIntegralBefore(int integralBefore) {
		this.integralBefore = integralBefore;
	}
}
