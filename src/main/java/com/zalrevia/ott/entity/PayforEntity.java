/*
 * A serializable payment item: name, description, price and discount as strings, plus a type, a
 * package id and links to a unit or a shop item. It is filled and read through plain accessors,
 * except code, which has a setter only.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

/**
 * What is to be paid for: type 1 a package, type 2 a product or unit.
 */
public class PayforEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	private String price;
	private String discount;
	/**
	 * UtilAli keys a paid order by type and this id, so type 1 with package id p9 is stored as
	 * 1:p9.
	 */
	private String packageId;
	private String code;
	private int type;
	/**
	 * This class does not tie which of the two links is set to the value of type.
	 */
	private UnitEntity unitEntity;
	private CommodityEntity commodityEntity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UnitEntity getUnitEntity() {
		return unitEntity;
	}

	public void setUnitEntity(UnitEntity unitEntity) {
		this.unitEntity = unitEntity;
	}

	public CommodityEntity getCommodityEntity() {
		return commodityEntity;
	}

	public void setCommodityEntity(CommodityEntity commodityEntity) {
		this.commodityEntity = commodityEntity;
	}
}
