package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Stand-in for the 360 SDK's dispatcher (sign-in and billing are not rebuilt). Login (function_code 1)
 * answers a new authorization code, or an errno when a test's own call set one; pay (function_code 2)
 * answers error_code -1 (cancelled) unless a test's own call set another code first. Answers come on
 * the main thread.
 */
public class Matrix {
	private static int nextPayErrorCode = -1;
	private static int nextLoginErrno = 0;

	/** For tests: the errno the next login answers (0 signs in with a code; others, such as -1 cancelled, fail). */
	public static void setNextLoginErrno(int errno) {
		nextLoginErrno = errno;
	}

	/** For tests: the error_code the next payment answers (0 paid, -2 failed, 1 login failed). */
	public static void setNextPayErrorCode(int errorCode) {
		nextPayErrorCode = errorCode;
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		final String answer;
		if (intent.getIntExtra("function_code", 0) == 1) {
			answer = nextLoginErrno != 0 ? "{\"errno\":" + nextLoginErrno + ",\"errmsg\":\"not signed in\"}"
					: "{\"errno\":0,\"data\":{\"code\":\"" + UUID.randomUUID() + "\"}}";
			nextLoginErrno = 0;
		} else {
			answer = "{\"error_code\":" + nextPayErrorCode + "}";
			nextPayErrorCode = -1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(answer);
			}
		});
	}

	public static String getAppKey(Context context) {
		return "standin-360-app-key";
	}
}
