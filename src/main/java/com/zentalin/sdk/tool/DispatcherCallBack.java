/*
 * Callback contract that passes an integer flag and a result string to a listener.
 */
package com.zentalin.sdk.tool;

public interface DispatcherCallBack {
	public void onFinished(int flag, String result);
}
