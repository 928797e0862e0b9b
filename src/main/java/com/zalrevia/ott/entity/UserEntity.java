/*
 * Holds the signed-in user's uid, points, phone, achievement and ranking, plus the points given
 * for logging in. Points arrive as a string, while loginIntegral and integralRanking are ints.
 */
package com.zalrevia.ott.entity;

/**
 * The signed-in user; visitCount counts consecutive login days, flag "1" marks the first login of the day.
 */
public class UserEntity {
	private String uid;
	/**
	 * userCode can be set but has no getter here.
	 */
	private String userCode;
	private String integral;
	private String phone;
	private String achievement;
	private int visitCount;
	private String flag;
	/**
	 * Zero by default, like visitCount and integralRanking, until the setter is called.
	 */
	private int loginIntegral;
	private int integralRanking;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getLoginIntegral() {
		return loginIntegral;
	}

	public void setLoginIntegral(int loginIntegral) {
		this.loginIntegral = loginIntegral;
	}

	public int getIntegralRanking() {
		return integralRanking;
	}

	public void setIntegralRanking(int integralRanking) {
		this.integralRanking = integralRanking;
	}
}
