/*
 * A serializable description of one image to show: its remote URL, its local file path, a fallback
 * drawable id, an arbitrary tag, a Handler, and flags that are set and read by callers. Every
 * member is a plain accessor, and toString gives back the local path.
 */
package com.zalrevia.ott.bean;

import android.os.Handler;

import java.io.Serializable;

public class BeanImage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private String localPath;
	private Integer defaultDrawAbleID;
	/**
	 * CategoryFragment stores the slot index here, 0 or 1, when it binds the bean to an ImageView.
	 */
	private Object tag;
	private boolean isCallBack = false;
	private boolean isRemove = false;
	private boolean isTemp = false;
	private boolean isFail = false;
	
	private Handler mHandler;

	public boolean isFail() {
		return isFail;
	}
	public void setFail(boolean isFail) {
		this.isFail = isFail;
	}
	public boolean isTemp() {
		return isTemp;
	}
	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}
	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public boolean isCallBack() {
		return isCallBack;
	}
	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}
	public Handler getmHandler() {
		return mHandler;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public Integer getDefaultDrawAbleID() {
		return defaultDrawAbleID;
	}
	public void setDefaultDrawAbleID(Integer defaultDrawAbleID) {
		this.defaultDrawAbleID = defaultDrawAbleID;
	}
	/**
	 * This returns null until setLocalPath is called, so string concatenation or logging of a
	 * fresh bean shows "null".
	 */
	@Override
	public String toString() {
		return localPath;
	}
}
