/*
 * Holds the server's update offer. DownloadService names the saved package after version and
 * fetches it from apkUrl.
 */
package com.zalrevia.ott.entity;

/**
 * The update the server offers: version, type (1 or 2), the package's URL and MD5.
 */
public class UpdataEntity {
	private String version;
	/**
	 * describe has no getter; its only way out is toString.
	 */
	private String describe;
	private String type;
	private String apkUrl;
	private String fileMd5;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as the text null, so this never throws on a
		// partly filled offer.
		return "version=" + version + ", type=" + type + ", apkUrl=" + apkUrl + ", fileMd5=" + fileMd5 + ", describe=" + describe;
	}

}
