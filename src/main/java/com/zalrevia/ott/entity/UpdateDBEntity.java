package com.zalrevia.ott.entity;

/**
 * A downloaded update package: its file name under ValueStatic.fileSavePath and its state (1 = complete).
 */
public class UpdateDBEntity {
	private String version;
	private String path;
	private int state;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
