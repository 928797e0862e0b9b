/*
 * Checks that R.string.app_name equals the id found by name in com.zalrevia.ott's resources, and
 * that the string reads OTT.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void appNameResolvesThroughTheLinkedResources() {
		assertEquals(R.string.app_name, RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("app_name", "string", "com.zalrevia.ott"));
		assertEquals("OTT", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
