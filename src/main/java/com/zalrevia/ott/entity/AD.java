/*
 * A serializable ad entry with a unit id, a description and an icon URL. Setting the icon URL also
 * builds the BeanImage used to load that icon.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.R;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;

public class AD implements Serializable {

	private static final long serialVersionUID = 34873028364895L;
	private String unitId;
	private String iconUrl;
	private String description;
	private BeanImage bean;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	/**
	 * Each call replaces the bean with a new one. The URL is set first, so the bean passed to
	 * UtilFileName.getImgFileName already carries it.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.img_default);
	}
	public BeanImage getBean() {
		return bean;
	}
	public void setBean(BeanImage bean) {
		this.bean = bean;
	}
}
