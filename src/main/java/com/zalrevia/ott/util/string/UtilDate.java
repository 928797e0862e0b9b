package com.zalrevia.ott.util.string;

public class UtilDate {

	/** A play time in ms as m:ss, or h:mm:ss from an hour on. */
	public static String dateFormat(int ms) {
		int s = ms / 1000;
		if (s >= 3600) {
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format("%d:%02d", s / 60, s % 60);
	}
}
