package com.zalrevia.ott.value;

import com.zentalin.sdk.tool.CpInitData;

/**
 * This app's registration with the game platform SDK.
 */
public class LSGameValue {
	private static final String GAME_ID = "10086";
	private static final String SINGLE = "0";
	private static final String APP_KEY = "ott-zalrevia";

	public static CpInitData getData() {
		return new CpInitData(GAME_ID, SINGLE, APP_KEY);
	}
}
