/*
 * Checks UtilJson.parseHome, which fills static fields for the welcome image, focus flag, web view
 * URL, user and ad list, and parseUpdate, whose offer is read back through getUpdate. The results
 * live in statics, so each test parses or clears them before asserting.
 */
package com.zalrevia.ott.util.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilJsonTest {

	@Test
	public void homeFillsUserAdsAndUfo() throws Exception {
		UtilJson.parseHome("{\"welcomeUrl\":\"http://h/w.png\",\"frontFocus\":\"1\",\"linkUrl\":\"http://h/p?x=1\","
				+ "\"operatorUserEntity\":{\"uid\":\"u7\",\"userCode\":\"c7\",\"integral\":\"30\",\"visitCount\":3,\"flag\":\"1\",\"loginIntegral\":5},"
				+ "\"advertList\":[{\"advUrl\":\"http://h/a.png\",\"linkUrl\":\"101\",\"description\":\"d\"},{\"advUrl\":\"http://h/b.png\",\"linkUrl\":\"\"}]}");
		assertEquals("http://h/w.png", UtilJson.welcome_iconUrl);
		assertTrue(UtilJson.ufoIsFocuseable);
		assertEquals("http://h/p?x=1", UtilJson.webviewUrl);
		assertEquals("u7", UtilJson.user.getUid());
		assertEquals(3, UtilJson.user.getVisitCount());
		// The reply sends no achievement, so the parser derives this text itself.
		assertEquals("小鱼小虾", UtilJson.user.getAchievement());
		assertEquals(2, UtilJson.list_ad.size());
		assertEquals("101", UtilJson.list_ad.get(0).getUnitId());
		// An empty linkUrl defaults the unit id to 1 and fills in a default description.
		assertEquals("1", UtilJson.list_ad.get(1).getUnitId());
		assertEquals("随便看看", UtilJson.list_ad.get(1).getDescription());
	}

	@Test
	public void brokenHomeSectionsFailAlone() throws Exception {
		UtilJson.parseHome("{\"frontFocus\":\"1\",\"advertList\":[{\"advUrl\":\"http://h/a.png\",\"linkUrl\":\"5\"},{\"linkUrl\":\"6\"},"
				+ "{\"advUrl\":\"http://h/c.png\",\"linkUrl\":\"7\"}]}");
		assertFalse(UtilJson.ufoIsFocuseable);
		// Only the ad before the one lacking advUrl is kept, so a broken entry ends the list
		// instead of being skipped.
		assertEquals(1, UtilJson.list_ad.size());
		try {
			UtilJson.parseHome("<html>");
			fail();
		} catch (JSONException expected) {
		}
		try {
			UtilJson.parseHome(null);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void updateNeedsItsKeys() throws Exception {
		UtilJson.clearUpdate();
		// An empty reply leaves no update.
		UtilJson.parseUpdate("");
		assertNull(UtilJson.getUpdate());
		UtilJson.parseUpdate("{\"versionNumber\":\"1.3\",\"description\":\"d\",\"type\":\"2\",\"path\":\"http://h/a.apk\"}");
		assertEquals("1.3", UtilJson.getUpdate().getVersion());
		assertEquals("2", UtilJson.getUpdate().getType());
		assertEquals("http://h/a.apk", UtilJson.getUpdate().getApkUrl());
		// A reply with no MD5 key gives a null file MD5.
		assertNull(UtilJson.getUpdate().getFileMd5());
		try {
			// A reply missing description and path is rejected.
			UtilJson.parseUpdate("{\"versionNumber\":\"1.4\",\"type\":\"1\"}");
			fail();
		} catch (JSONException expected) {
		}
	}
}
