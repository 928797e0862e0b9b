/*
 * A serializable category holding a list of units. Only that list can be read back; id, code, name
 * and number have setters alone.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String number;
	/**
	 * getUnitList returns this same list object, so a caller's changes show here.
	 */
	private ArrayList<UnitEntity> unitList;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ArrayList<UnitEntity> getUnitList() {
		return unitList;
	}

	public void setUnitList(ArrayList<UnitEntity> unitList) {
		this.unitList = unitList;
	}
}
