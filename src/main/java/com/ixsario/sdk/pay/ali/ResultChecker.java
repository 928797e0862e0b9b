/*
 * Takes the text between "result={" and the last "}" of an Alipay answer and splits it into signed
 * content, sign type and signature. It then verifies an RSA signature against Keys.PUBLIC and
 * returns one of the three codes.
 */
package com.ixsario.sdk.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zentalin.sdk.alipay.Keys;

/** Checks the Alipay signature inside a "resultStatus={..};memo={..};result={..}" answer. */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/**
	 * The greedy group runs to the last closing brace, so braces inside the result stay in the
	 * group.
	 */
	private static final Pattern RESULT = Pattern.compile("result=\\{(.*)\\}");
	private static final Pattern SIGNED = Pattern.compile("^(.*)&sign_type=\"(\\w+)\"&sign=\"([^\"]*)\"$");

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		Matcher result = content == null ? null : RESULT.matcher(content);
		if (result == null || !result.find()) {
			return RESULT_INVALID_PARAM;
		}
		Matcher signed = SIGNED.matcher(result.group(1));
		// A sign type other than RSA, or a result without the trailing sign_type and sign pair,
		// counts as invalid input rather than a failed check.
		if (!signed.matches() || !"RSA".equalsIgnoreCase(signed.group(2))) {
			return RESULT_INVALID_PARAM;
		}
		return Rsa.doCheck(signed.group(1), signed.group(3), Keys.PUBLIC) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}
}
