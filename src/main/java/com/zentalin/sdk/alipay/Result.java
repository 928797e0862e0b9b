package com.zentalin.sdk.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text that AliPay.pay answers: resultStatus={code};memo={text};result={k="v"&...}.
 * After parseResult, resultStatus holds "<meaning>(<code>)" and result the inner result text.
 */
public class Result {

	private final String raw;

	public String resultStatus;

	public String result;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		String code = field("resultStatus");
		resultStatus = ("9000".equals(code) ? "操作成功" : "操作失败") + "(" + code + ")";
		result = field("result");
	}

	private String field(String name) {
		String start = name + "={";
		int from = raw == null ? -1 : raw.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = raw.indexOf("}", from);
		return to < 0 ? raw.substring(from) : raw.substring(from, to);
	}

	/** Splits k="v" pairs joined by split into a JSON object, without the quotes. */
	public JSONObject string2JSON(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		for (String pair : src.split(split)) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				json.put(pair.substring(0, equals), pair.substring(equals + 1).replace("\"", ""));
			}
		}
		return json;
	}
}
