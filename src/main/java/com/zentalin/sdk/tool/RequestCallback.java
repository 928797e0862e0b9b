package com.zentalin.sdk.tool;

/**
 * Receives the reply of an AsyncHttpRequest on the UI thread.
 */
public interface RequestCallback {
	public void requestDidFinished(String body);
}
