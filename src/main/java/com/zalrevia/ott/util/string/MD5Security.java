/*
 * Computes MD5 digests of UTF-8 text, or of a file read in 8 KB chunks; both are formatted by hex
 * as two lower-case digits per byte, giving 32 characters.
 */
package com.zalrevia.ott.util.string;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Security {

	public static String md5(String text) throws Exception {
		// Null text throws a NullPointerException here.
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	/** The MD5 of file's content; "" when it cannot be read. */
	public static String check(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					md.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return hex(md.digest());
		} catch (IOException e) {
			// A missing or unreadable file yields the empty string, which differs from every
			// 32-character digest.
			return "";
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff maps a negative byte into 0 to 255, so byte -16 becomes 240 and prints as
			// f0.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
