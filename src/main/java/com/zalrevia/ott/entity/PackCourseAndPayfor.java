package com.zalrevia.ott.entity;

import java.util.ArrayList;

/**
 * A play queue, ending in a payment when payfor is set.
 */
public class PackCourseAndPayfor {
	private ArrayList<CourseEntity> courseList;
	private PayforEntity payfor;

	public ArrayList<CourseEntity> getCourseList() {
		return courseList;
	}

	public void setCourseList(ArrayList<CourseEntity> courseList) {
		this.courseList = courseList;
	}

	public PayforEntity getPayfor() {
		return payfor;
	}

	public void setPayfor(PayforEntity payfor) {
		this.payfor = payfor;
	}
}
