/*
 * Checks that UtilUpdate.update answers 1 when OttServer offers a newer version, 0 when the offer
 * is not newer or cannot be read, and -1 when the local version cannot be read.
 */
package com.zalrevia.ott.util.self;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class UtilUpdateTest {

	/**
	 * Sets the served offer and the local version, then answers update's result.
	 */
	private int offer(String local, String remote) throws Exception {
		OttServer.start();
		OttServer.offerVersion(remote);
		ValueStatic.V_version = local;
		return UtilUpdate.update(RuntimeEnvironment.getApplication());
	}

	@Test
	public void comparesVersionsPartByPartAsWholeNumbers() throws Exception {
		assertEquals(0, offer("1.0", "1.0"));
		// 1.10 is newer than 1.2 because each part compares as a number; a string comparison would
		// put 1.2 first.
		assertEquals(1, offer("1.2", "1.10"));
		assertEquals(0, offer("1.10", "1.9"));
		assertEquals(1, offer("1.2.3", "1.2.10"));
		assertEquals(1, offer("1.0", "1.1"));
		assertEquals(0, offer("1.0", "beta"));
		assertEquals(-1, offer("dev", "1.1"));
	}

	@Test
	public void noReplyIsNoUpdateOrFailure() throws Exception {
		UtilJson.clearUpdate();
		OttServer.start();
		OttServer.setDown(true);
		ValueStatic.V_version = "1.0";
		// An unreachable server counts as no update, 0, not as a failure.
		assertEquals(0, UtilUpdate.update(RuntimeEnvironment.getApplication()));
	}
}
