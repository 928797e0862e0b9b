/*
 * A serializable named group of courses; name and list can be read back, while id and code can
 * only be set.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One unit (chapter) of a course package: its tab name and its courses.
 */
public class SubtitleEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	/**
	 * getList returns this same list object, which is null until setList.
	 */
	private ArrayList<CourseEntity> list;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CourseEntity> getList() {
		return list;
	}

	public void setList(ArrayList<CourseEntity> list) {
		this.list = list;
	}
}
