package com.zalrevia.ott;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper, 100 ms of its clock at a time, while worker threads and the stand-ins answer. */
public final class Idle {
	private Idle() {
	}

	/** Runs the main looper until done holds; fails after ms milliseconds. */
	public static void until(BooleanSupplier done, long ms) {
		long deadline = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
