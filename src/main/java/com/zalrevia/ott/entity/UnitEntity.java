/*
 * A serializable course unit filled in field by field through setters. Some setters turn raw
 * string values into derived state: a zero discount marks the unit free, and the order string
 * becomes a boolean. Setting the icon URL builds the BeanImage that CategoryFragment loads and
 * tags with its slot.
 */
package com.zalrevia.ott.entity;

import android.text.TextUtils;

import com.zalrevia.ott.R;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitEntity implements Serializable {

	/**
	 * 课程
	 */
	private static final long serialVersionUID = 34753963496L;
	private String id;
	private String code;
	private String name;
	private String iconUrl;
	private boolean isOrder;
	private String rec_word;
	private String yearAccode;
	private String price;
	private String discount;
	private boolean isFree = false;
	private int unitCount;
	private ArrayList<SubtitleEntity> subtitle;
	private BeanImage bean;
	
	public boolean isFree() {
		return isFree;
	}
	
	public ArrayList<SubtitleEntity> getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(ArrayList<SubtitleEntity> subtitle) {
		this.subtitle = subtitle;
	}
	public int getUnitCount() {
		return unitCount;
	}
	public void setUnitCount(int unitCount) {
		this.unitCount = unitCount;
	}
	public String getDiscount() {
		return discount;
	}
	/**
	 * isFree is only ever switched on, never off. For example, setDiscount("0") followed by
	 * setDiscount("5") leaves isFree true. Only the exact string "0" matches, so "0.0" does not.
	 */
	public void setDiscount(String discount) {
		this.discount = discount;
		if("0".equals(this.discount))
		{
			isFree = true;
		}
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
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
	public String getIconUrl() {
		return iconUrl;
	}
	public String getYearAccode() {
		return yearAccode;
	}
	public void setYearAccode(String yearAccode) {
		this.yearAccode = yearAccode;
	}
	/**
	 * Unlike AD, this bean uses a different default drawable and has its callback flag set. The
	 * URL goes in before the bean is handed to UtilFileName.getImgFileName.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.test2moren4);
		bean.setCallBack(true);
	}

	/**
	 * A null or empty recommendation reads back as the placeholder "无", never as null.
	 */
	public String getRec_word() {
		return TextUtils.isEmpty(rec_word)?"无":rec_word;
	}
	public void setRec_word(String rec_word) {
		this.rec_word = rec_word;
	}
	public boolean getIsOrder() {
		return isOrder;
	}
	/**
	 * A positive integer string gives true. Zero, negative numbers, non-numeric text and null give
	 * false: for example, "2" gives true while "0" and "abc" give false. Integer.valueOf throws
	 * NumberFormatException for null as well as for bad text, and that exception is logged.
	 */
	public void setIsOrder(String isOrder) {
		try {
			int i = Integer.valueOf(isOrder);
			if(i > 0)
			{
				this.isOrder = true;
			}else
			{
				this.isOrder = false;
			}
		} catch (NumberFormatException e) {
			Logger.e("info-UtilJson", e);
			this.isOrder = false;
		}
	}
	public BeanImage getBean() {
		return bean;
	}
	public void setBean(BeanImage bean) {
		this.bean = bean;
	}
}
