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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
