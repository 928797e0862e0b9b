/*
 * A serializable course with two video URLs, a free flag, its index and position, a back link to
 * its parent unit, its watch time and whether it was played. The image is built by setIconUrl from
 * a URL string. Every field but the image has a plain getter and setter.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.R;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;

public class CourseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String videoUrl;
	private String videoUrlLd;
	private String isFree;
	private int index;
	private int position;
	/**
	 * The field is not transient, so serializing a course also serializes this unit.
	 */
	private UnitEntity parent;
	/**
	 * The watch time is kept as the string given; nothing here converts it.
	 */
	private String watchTime;
	/**
	 * False until setPlayed(true).
	 */
	private boolean played;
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

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoUrlLd() {
		return videoUrlLd;
	}

	public void setVideoUrlLd(String videoUrlLd) {
		this.videoUrlLd = videoUrlLd;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public UnitEntity getParent() {
		return parent;
	}

	public void setParent(UnitEntity parent) {
		this.parent = parent;
	}

	public String getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(String watchTime) {
		this.watchTime = watchTime;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public BeanImage getBean() {
		return bean;
	}

	/**
	 * Like UnitEntity, the image bean is rebuilt from the URL, with the local cache file named
	 * after it.
	 */
	public void setIconUrl(String iconUrl) {
		// Each call replaces the bean, dropping the previous URL and cache path.
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		// Must follow setImgUrl, because the cache path is the MD5 of that URL.
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.img_default);
	}

}
