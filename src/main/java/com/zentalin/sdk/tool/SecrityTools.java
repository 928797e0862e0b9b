package com.zentalin.sdk.tool;

import android.util.Base64;

/**
 * Encrypts the entries of the stats log (AES, CBC) with the key the stats server shares; each
 * result is Base64 on one line, so it holds none of the log's separators.
 */
public class SecrityTools {

	private static final byte[] KEY = "LSsdkStatRunData".getBytes();

	private static final byte[] IV = "0102030405060708".getBytes();

	public static String aesEncrypt(String plain) {
		try {
			byte[] data = (plain == null ? "" : plain).getBytes("UTF-8");
			return Base64.encodeToString(new AES().encrypt(data, KEY, IV), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
