/*
 * Holds the 360 user id from the app server; isValid rejects a null or empty id.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public class QihooUserInfo {
	private final String id;

	QihooUserInfo(String id) {
		this.id = id;
	}

	public boolean isValid() {
		return id != null && !id.isEmpty();
	}

	public String getId() {
		return id;
	}
}
