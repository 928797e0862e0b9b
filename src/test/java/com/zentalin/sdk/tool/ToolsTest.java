/*
 * Writes launcher info with comma-separated gameId and single lists, and checks that
 * dealWithLocalAuth returns false for this game both when it is one of two entries and when it is
 * the only one.
 */
package com.zentalin.sdk.tool;

import static org.junit.Assert.assertFalse;

import com.zentalin.sdk.SdkTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void theLocalLicenceIsReadForThisGameFromTheLaunchersLists() {
		SdkTestSupport.fresh();
		FileUtils.appendMethod(Constant.LAUNCHERSTBINFOPATH, "{\"gameId\":\"1001,2002\",\"single\":\"0,1\"}");
		assertFalse(Tools.dealWithLocalAuth());
		// Deleted first so the second check reads only the single-entry object and not both.
		new File(Constant.LAUNCHERSTBINFOPATH).delete();
		FileUtils.appendMethod(Constant.LAUNCHERSTBINFOPATH, "{\"gameId\":\"1001\",\"single\":\"0\"}");
		assertFalse(Tools.dealWithLocalAuth());
	}
}
