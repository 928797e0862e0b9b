package com.zalrevia.ott.util.thread;

public class UtilSleep {

	/** Sleeps ms milliseconds; an interruption ends the sleep early. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
