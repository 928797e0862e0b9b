/*
 * Sends one JSON POST over HttpURLConnection and reads the whole reply as UTF-8 text, with connect
 * and read limits of 15 seconds each.
 */
package com.zentalin.cpserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

	private static final int TIMEOUT_MILLIS = 15000;

	/** POSTs the JSON body to the url and returns the reply's body, or null when the request fails. */
	public static String httpResponse(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Enabling output makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// getInputStream throws an IOException for an error status, so such replies also end
			// as null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					reply.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return reply.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including failures after the connection opened.
				connection.disconnect();
			}
		}
	}
}
