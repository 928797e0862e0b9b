/*
 * Immutable holder for the three values given to the constructor, a game id, a single flag and an
 * app key, returned by getters with no checks or conversion.
 */
package com.zentalin.sdk.tool;

public class CpInitData {

	private String gameId;

	private String single;
	
	private String appKey;

	public CpInitData(String gameId, String single, String appKey) {
		this.gameId = gameId;
		this.single = single;
		this.appKey = appKey;
	}

	public String getGameId() {
		return gameId;
	}

	public String getSingle() {
		return single;
	}

	public String getAppId() {
		return gameId;
	}

	public String getAppKey() {
		return appKey;
	}
}
