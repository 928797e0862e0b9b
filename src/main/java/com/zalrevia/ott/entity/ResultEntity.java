package com.zalrevia.ott.entity;

/**
 * An order reply: res "1" ok, "2" already paid, "0" failed.
 */
public class ResultEntity {
	private String res;
	private String reason;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
