/*
 * A plain holder of a user's uid, phone, mac and points, all as strings; the points must be parsed
 * before any arithmetic.
 */
package com.zalrevia.ott.entity;

public class IntegralEntity {
	private String uid;
	private String phone;
	private String mac;
	private String integral;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
