package com.zentalin.sdk.tool;

/**
 * The server's reply envelope: returnCode ("0" when the call went through), returnMsg (the text
 * for the user) and json (the payload, itself a JSON string).
 */
public class Response {

	private String returnCode;

	private String returnMsg;

	private String json;

	public Response(String returnCode, String returnMsg, String json) {
		this.returnCode = returnCode;
		this.returnMsg = returnMsg;
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
