/*
 * Feeds hand-built JSON replies to UtilJson's category, my-courses, unit and shop parsers, and
 * checks the entities they build, the defaults they fill in and the input they reject. The column,
 * unit and pack helpers build the repeated JSON around the product or course entries under test.
 * broken asserts that a parse throws JSONException or NullPointerException.
 */
package com.zalrevia.ott.util.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalrevia.ott.entity.CategoryEntity;
import com.zalrevia.ott.entity.CommodityEntity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.UnitEntity;

/** The category, my-courses, unit and shop replies, good and broken. */
@RunWith(RobolectricTestRunner.class)
public class UtilJsonScreensTest {

	@Test
	public void categoryKeepsTheLastColumnAndDefaultsItsUnits() throws Exception {
		// Two columns are given, but only the second column's two products reach the unit list, so
		// the last column wins.
		CategoryEntity c = UtilJson.parseCategory("{\"columnList\":[" + column("1", "{\"id\":\"9\",\"code\":\"c\",\"name\":\"n\"}") + ","
				+ column("2", "{\"id\":\"101\",\"code\":\"u\",\"name\":\"画\",\"iconUrl\":\"http://h/i.png\",\"recWord\":\" 线条 \","
						+ "\"orderState\":\"1\",\"price\":\"1990\",\"discountPrice\":\"0\"},{\"id\":\"102\",\"code\":\"v\",\"name\":\"歌\"}") + "]}");
		ArrayList<UnitEntity> units = c.getUnitList();
		assertEquals(2, units.size());
		// The padded recWord is trimmed.
		assertEquals("线条", units.get(0).getRec_word());
		// orderState 1 makes the unit ordered, and discountPrice 0 makes it free.
		assertTrue(units.get(0).getIsOrder());
		assertTrue(units.get(0).isFree());
		assertEquals("http://h/i.png", units.get(0).getBean().getImgUrl());
		// A product with no recWord gets the placeholder text, and one with no price gets -100.
		assertEquals("无", units.get(1).getRec_word());
		assertFalse(units.get(1).getIsOrder());
		assertEquals("-100", units.get(1).getPrice());
		// An empty columnList gives null rather than an exception.
		assertNull(UtilJson.parseCategory("{\"columnList\":[]}"));
		// A column with an empty product list is rejected, and so is a product without code.
		broken(() -> UtilJson.parseCategory("{\"columnList\":[{\"id\":\"1\",\"code\":\"c\",\"name\":\"n\",\"productEntityList\":[]}]}"));
		broken(() -> UtilJson.parseCategory("{\"columnList\":[" + column("1", "{\"id\":\"9\",\"name\":\"n\"}") + "]}"));
	}

	@Test
	public void myCoursesReadTheirOwnKeysAndDefaultTheRest() throws Exception {
		// parseMy reads rec_word and discount and ignores recWord and discountPrice sent alongside
		// them; the empty second entry tests the defaults.
		CategoryEntity c = UtilJson.parseMy("{\"columnList\":[{\"number\":\"2\",\"productEntityList\":["
				+ "{\"id\":\"201\",\"name\":\"英语\",\"rec_word\":\"看动画\",\"recWord\":\"x\",\"discount\":\"1990\",\"discountPrice\":\"5\"},{}]}]}");
		UnitEntity u = c.getUnitList().get(0);
		assertEquals("看动画", u.getRec_word());
		assertEquals("1990", u.getDiscount());
		// An empty product gets id 0 and the placeholder name.
		assertEquals("0", c.getUnitList().get(1).getId());
		assertEquals("无", c.getUnitList().get(1).getName());
		broken(() -> UtilJson.parseMy("{\"columnList\":[{\"productEntityList\":[]}]}"));
		broken(() -> UtilJson.parseMy(null));
	}

	@Test
	public void unitLinksEachCourseAndAFreeUnitFreesThemAll() throws Exception {
		// Unit discount 990 with course a marked isTry 1 and course b with no isTry.
		UnitEntity u = UtilJson.parseUnit(unit("990", "{\"id\":\"1\",\"code\":\"a\",\"iconUrl\":\"i\",\"name\":\"A\",\"isTry\":\"1\"},"
				+ "{\"id\":\"2\",\"code\":\"b\",\"iconUrl\":\"i\",\"name\":\"B\",\"videoUrlSd\":\"http://m/b.mp4\",\"videoUrlLd\":\"le2\"}"));
		assertEquals(2, u.getUnitCount());
		CourseEntity b = u.getSubtitle().get(1).getList().get(1);
		// b is the second course of its subtitle, so both its index and its position are 1.
		assertEquals(1, b.getIndex());
		assertEquals(1, b.getPosition());
		assertSame(u, b.getParent());
		// b is neither a trial nor in a free unit, so it is not free; a is free through isTry.
		assertEquals("0", b.getIsFree());
		assertEquals("http://m/b.mp4", b.getVideoUrl());
		assertEquals("le2", b.getVideoUrlLd());
		CourseEntity a = u.getSubtitle().get(1).getList().get(0);
		assertEquals("1", a.getIsFree());
		assertNull(a.getVideoUrlLd());
		// a sends no videoUrlSd, so its video URL is built on the media server address and it has
		// no low-definition URL.
		assertTrue(a.getVideoUrl().startsWith("http://media.example:1500/"));
		// A discountPrice of 0 makes even a course with isTry 0 free.
		UnitEntity free = UtilJson.parseUnit(unit("0", "{\"id\":\"2\",\"code\":\"b\",\"iconUrl\":\"i\",\"name\":\"B\",\"isTry\":\"0\"}"));
		assertEquals("1", free.getSubtitle().get(1).getList().get(0).getIsFree());
		// A unit without unitCount is rejected, and so is a course without iconUrl.
		broken(() -> UtilJson.parseUnit(unit("0", "").replace("\"unitCount\":2,", "")));
		broken(() -> UtilJson.parseUnit(unit("0", "{\"id\":\"2\",\"code\":\"b\",\"name\":\"B\"}")));
	}

	@Test
	public void shopDropsEmptyPackagesAndItsProductsUseLogoUrl() throws Exception {
		// The first package has no products and is dropped, so one of the two remains.
		ArrayList<CommodityEntity> shop = UtilJson.parseShop("{\"columnList\":[{\"packageEntityList\":["
				+ pack("1", "") + "]},{\"packageEntityList\":[" + pack("2", "{\"id\":\"101\",\"code\":\"u\",\"logoUrl\":\"http://h/l.png\","
						+ "\"name\":\"画\",\"recWord\":\"  \",\"discountPrice\":\"0\"}") + "]}]}");
		assertEquals(1, shop.size());
		CommodityEntity p = shop.get(0);
		// Packages have type 1 and their products type 2.
		assertEquals(1, p.getType());
		assertEquals("全科", p.getDescribe());
		CommodityEntity product = p.getList().get(0);
		assertEquals(2, product.getType());
		// A shop product's image comes from logoUrl; a product that sends only iconUrl is rejected
		// below.
		assertEquals("http://h/l.png", product.getBean().getImgUrl());
		// A blank recWord becomes the placeholder, a missing price becomes -100, and discount
		// comes from discountPrice.
		assertEquals("无", product.getDescribe());
		assertEquals("-100", product.getPrice());
		assertEquals("0", product.getDiscount());
		broken(() -> UtilJson.parseShop("{\"columnList\":[{\"packageEntityList\":[" + pack("2",
				"{\"id\":\"101\",\"code\":\"u\",\"iconUrl\":\"http://h/l.png\",\"name\":\"画\"}") + "]}]}"));
		// A top-level array instead of an object is rejected.
		broken(() -> UtilJson.parseShop("[]"));
	}

	/**
	 * Lets the lambdas passed to broken throw checked exceptions.
	 */
	private interface Parse {
		Object run() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so a parse that succeeds fails
	 * the test.
	 */
	private static void broken(Parse parse) throws Exception {
		try {
			parse.run();
			fail();
		} catch (JSONException | NullPointerException expected) {
		}
	}

	/**
	 * Wraps products in a column with fixed code, name and number.
	 */
	private static String column(String id, String products) {
		return "{\"id\":\"" + id + "\",\"code\":\"c\",\"name\":\"n\",\"number\":\"1\",\"productEntityList\":[" + products + "]}";
	}

	/**
	 * unitCount 2 matches the two subtitles; the first has no courses, so the courses under test
	 * land in the second, read as getSubtitle().get(1).
	 */
	private static String unit(String discount, String courses) {
		return "{\"id\":\"101\",\"code\":\"u\",\"iconUrl\":\"i\",\"name\":\"画\",\"unitCount\":2,\"discountPrice\":\"" + discount + "\","
				+ "\"unitList\":[{\"id\":\"s1\",\"code\":\"s\",\"unitName\":\"线条\",\"courseList\":[]},"
				+ "{\"id\":\"s2\",\"code\":\"t\",\"unitName\":\"色彩\",\"courseList\":[" + courses + "]}]}";
	}

	/**
	 * Wraps products in a package with fixed prices and description.
	 */
	private static String pack(String id, String products) {
		return "{\"id\":\"" + id + "\",\"code\":\"p\",\"iconUrl\":\"http://h/p.png\",\"name\":\"年卡\",\"description\":\"全科\","
				+ "\"price\":\"9900\",\"discountPrice\":\"6900\",\"productEntityList\":[" + products + "]}";
	}
}
