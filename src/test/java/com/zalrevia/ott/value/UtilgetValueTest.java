/*
 * Checks that UtilgetValue.getQuestStr builds SERVER plus the path for the request number, the
 * named, URL-encoded arguments and the common parameters taken from ValueStatic.
 */
package com.zalrevia.ott.value;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilgetValueTest {

	@Test
	public void urlsCarryTheirArgumentsAndTheCommonParameters() {
		ValueStatic.V_uid = "u1";
		ValueStatic.V_platform = "android";
		ValueStatic.V_vendor = "Acme TV";
		ValueStatic.V_version = "1.0";
		ValueStatic.V_dpi = "1920x1080";
		// The space in the vendor becomes + and & in an argument becomes %26, as form encoding
		// gives; channel is fixed at shafa.
		String common = "uid=u1&platform=android&channel=shafa&vendor=Acme+TV&version=1.0&dpi=1920x1080";
		assertEquals(UtilgetValue.SERVER + "/home.htm?" + common, UtilgetValue.getQuestStr(0));
		assertEquals(UtilgetValue.SERVER + "/unit.htm?unitId=a%26b&" + common, UtilgetValue.getQuestStr(2, "a&b"));
		assertEquals(UtilgetValue.SERVER + "/playRecord.htm?courseId=c9&seek=1500&type=1&" + common,
				UtilgetValue.getQuestStr(8, "c9", "1500", "1"));
	}
}
