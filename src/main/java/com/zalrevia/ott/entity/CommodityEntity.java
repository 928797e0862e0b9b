/*
 * A serializable shop item that can nest: list holds child items of the same class, so a package
 * carries its products. No setter takes an image bean; setIconUrl builds one from a URL string.
 * Price and discount are kept as the strings given.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.R;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop package (type 1) with its products (type 2).
 */
public class CommodityEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String yearAccode;
	private int type;
	private String describe;
	/**
	 * Kept as strings; nothing here parses them into numbers.
	 */
	private String price;
	private String discount;
	/**
	 * Null until setList is called, so callers must check it before iterating.
	 */
	private ArrayList<CommodityEntity> list;
	/**
	 * Null until the first setIconUrl call; each later call discards the previous bean.
	 */
	private BeanImage bean;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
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

	public String getYearAccode() {
		return yearAccode;
	}

	public void setYearAccode(String yearAccode) {
		this.yearAccode = yearAccode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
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

	public ArrayList<CommodityEntity> getList() {
		return list;
	}

	public void setList(ArrayList<CommodityEntity> list) {
		this.list = list;
	}

	public BeanImage getBean() {
		return bean;
	}

	/**
	 * Like UnitEntity, the image bean is rebuilt from the URL, with the local cache file named
	 * after it.
	 */
	public void setIconUrl(String iconUrl) {
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		// The URL must be set first, because getImgFileName reads it from the bean and takes the
		// MD5 hex of it as the file name under the image folder.
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.img_default);
	}

}
