package com.zalrevia.ott.util.file;

import com.zalrevia.ott.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP requests to the server.
 */
public class UtilNet {

	/**
	 * GETs url up to tries times, each with a timeout of ms milliseconds. Returns the reply body, or
	 * null when every try failed.
	 */
	public static String getResponseFromUrlByGET(String url, String logTag, int tries, int ms) {
		return request(url, null, logTag, tries, ms);
	}

	/** Like getResponseFromUrlByGET, posting form (application/x-www-form-urlencoded). */
	public static String getResponseFromUrlByPOST(String url, String form, String logTag, int tries, int ms) {
		return request(url, form, logTag, tries, ms);
	}

	private static String request(String url, String form, String logTag, int tries, int ms) {
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection con = open(url, ms);
				try {
					if (form != null) {
						con.setDoOutput(true);
						con.setRequestMethod("POST");
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = con.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(con.getInputStream(), body);
					return body.toString("UTF-8");
				} finally {
					con.disconnect();
				}
			} catch (IOException e) {
				Logger.w(logTag, url + " (" + (i + 1) + "/" + tries + "): " + e);
			}
		}
		return null;
	}

	/**
	 * Saves what url serves into file, through a temporary file beside it so that file is either
	 * whole or absent. Returns whether it succeeded.
	 */
	public static boolean download(String url, File file, String logTag) {
		File temp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection con = open(url, 10000);
			try {
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(temp);
				try {
					copy(con.getInputStream(), out);
				} finally {
					out.close();
				}
			} finally {
				con.disconnect();
			}
			return temp.renameTo(file);
		} catch (IOException e) {
			Logger.w(logTag, url + ": " + e);
			temp.delete();
			return false;
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpURLConnection open(String url, int ms) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(ms);
		con.setReadTimeout(ms);
		return con;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
