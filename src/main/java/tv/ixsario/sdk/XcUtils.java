/*
 * Static helpers of the payment SDK for strings, streams and mobile numbers.
 */
package tv.ixsario.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class XcUtils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/** Parses "3,24,25" into its numbers; empty parts are skipped, and any other part gives null. */
	public static int[] stringToInts(String str, String separator) {
		if (str == null) {
			return null;
		}
		// Pattern.quote makes the separator literal, so "." or "|" split as written. For example,
		// with ",", "3, ,24" gives [3, 24] and "3,x" gives null.
		String[] parts = str.split(Pattern.quote(separator));
		int[] values = new int[parts.length];
		int count = 0;
		for (String part : parts) {
			if (part.trim().isEmpty()) {
				continue;
			}
			try {
				values[count++] = Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// This shorter copy drops the slots that skipped parts left unused.
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops at the end of the stream (-1); neither stream is closed here.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	/** A mainland China mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobile(String phone) {
		// Surrounding spaces are trimmed before matching, so a padded number still counts.
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}
}
