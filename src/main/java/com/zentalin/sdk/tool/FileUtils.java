/*
 * Reads and writes small JSON files of string values: each save reads the current object, sets its
 * keys and rewrites the whole file, so other keys survive. appendMethod appends raw text instead.
 */
package com.zentalin.sdk.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The small files under /LS/ (and the box's STBINFO): each holds one JSON object of string
 * values; appendMethod adds text to a log file.
 */
public class FileUtils {

	/** The value of key in the file at filePath, or "" when the file or the key is missing. */
	public static String getSTBINFO(String key, String filePath) {
		// optString's fallback gives "" both for a missing key and for a file that read turned
		// into an empty object.
		return read(filePath).optString(key, "");
	}

	public static void saveLoginInfo(String userAccount, String userPassword,
			String isGuest, String isAutoLogin) {
		// Updates the in-memory Constant fields before the file write, so they change even if the
		// write fails.
		Constant.Account = userAccount;
		Constant.isGuest = isGuest;
		Constant.isAutoLogin = isAutoLogin;
		JSONObject info = read(Constant.SDKSTBINFOPATH);
		put(info, "userAccount", userAccount);
		put(info, "userPassword", userPassword);
		put(info, "isGuest", isGuest);
		put(info, "isAutoLogin", isAutoLogin);
		// With append false, the merged object replaces the file's contents.
		write(Constant.SDKSTBINFOPATH, info.toString(), false);
	}

	public static void saveExitTime() {
		String path = Constant.SDKEXITGAMEPATH + Constant.SDKEXITGAMENAME;
		JSONObject info = read(path);
		put(info, "gameId", Constant.gameId);
		put(info, "userId", Constant.userId);
		// Stored as epoch milliseconds in a string.
		put(info, "gameExitTime", String.valueOf(System.currentTimeMillis()));
		write(path, info.toString(), false);
	}

	public static void appendMethod(String fileName, String content) {
		// The content is written as given, with no newline added between entries.
		write(fileName, content, true);
	}

	private static JSONObject read(String filePath) {
		if (filePath != null && new File(filePath).isFile()) {
			try {
				InputStream in = new FileInputStream(filePath);
				try {
					return new JSONObject(Tools.getContent(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing, unreadable or non-JSON file gives an empty object, so the next save
		// overwrites such a file with only its own keys.
		return new JSONObject();
	}

	private static void put(JSONObject info, String key, String value) {
		try {
			info.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void write(String fileName, String content, boolean append) {
		File file = new File(fileName);
		// mkdirs creates any missing directories before the stream opens.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
