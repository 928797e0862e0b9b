/*
 * Posts a UTF-8 JSON body to a URL and returns the reply as text, or copies a URL's body into a
 * local file. Each call opens its own HttpURLConnection, and the class keeps no state between
 * calls.
 */
package com.ixsario.sdk.pay.ali;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.ixsario.sdk.XcUtils;

/** The Alipay helper's HTTP: posts a request body and downloads files. */
public class NetworkManager {
	public NetworkManager(Context context) {
	}

	/**
	 * Because setDoOutput(true) is set, writing the body turns the request into a POST. A reply
	 * code of 400 or above makes getInputStream throw an IOException, so the caller gets that
	 * exception rather than an error body.
	 */
	public String SendAndWaitResponse(String body, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 s to connect and 20 s of waiting on each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		XcUtils.copyStream(in, answer);
		in.close();
		return answer.toString("UTF-8");
	}

	public boolean urlDownloadToFile(Context context, String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 returns false before the file at path is opened, so an
		// existing file there is left as it was.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		InputStream in = connection.getInputStream();
		// FileOutputStream creates or truncates path. The finally block closes both streams even
		// when copying fails, and the IOException still reaches the caller.
		OutputStream out = new FileOutputStream(path);
		try {
			XcUtils.copyStream(in, out);
		} finally {
			in.close();
			out.close();
		}
		return true;
	}
}
