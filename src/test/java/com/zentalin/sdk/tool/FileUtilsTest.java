/*
 * Checks that getSTBINFO reads back what saveLoginInfo wrote, and returns an empty string for a
 * missing key or a null path. It also checks that a second save replaces the first in the file and
 * in Constant.Account and Constant.isGuest.
 */
package com.zentalin.sdk.tool;

import static org.junit.Assert.assertEquals;

import com.zentalin.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void savedValuesReadBackAndMissingOnesAreEmpty() {
		SdkTestSupport.fresh();
		assertEquals("", FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH));
		// A null path gives an empty string, not an exception.
		assertEquals("", FileUtils.getSTBINFO("MAC", null));
		FileUtils.saveLoginInfo("reader", "0a1b", "false", "true");
		FileUtils.saveLoginInfo("reader2", "null", "true", "true");
		assertEquals("reader2", FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH));
		assertEquals("null", FileUtils.getSTBINFO("userPassword", Constant.SDKSTBINFOPATH));
		assertEquals("true", FileUtils.getSTBINFO("isGuest", Constant.SDKSTBINFOPATH));
		// saveLoginInfo did not write SP, so it reads as empty, like a key in a missing file.
		assertEquals("", FileUtils.getSTBINFO("SP", Constant.SDKSTBINFOPATH));
		assertEquals("reader2 true", Constant.Account + " " + Constant.isGuest);
	}
}
