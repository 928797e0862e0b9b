/*
 * Drives the course screen with Robolectric and checks which queue or screen each course tile
 * leads to. Tests reach the screen from the home promo tile or build it directly with open, wait
 * for its tiles to load, click one, then read the application's play queue or pay entity. tiles
 * and names read the course tiles in page order, and ids flattens a queue to its course ids so one
 * string comparison checks order and content. OttServer.order records an order of a unit for the
 * user before that unit's screen is built.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.Screens;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

	@Test
	public void thePromoUnitShowsTabsPlaysFreeCoursesAndSendsPaidOnesToPay() throws Exception {
		Home.open().findViewById(R.id.img_cx).performClick();
		CourseActivity course = Home.next(CourseActivity.class);
		assertEquals("101", course.getIntent().getStringExtra("unitID"));
		// Courses load asynchronously, and the promo unit's first tab holds two, so the test waits
		// for exactly two tiles before reading the title and the tab.
		Idle.until(() -> names(course).size() == 2, 5000);
		assertEquals("少儿绘画", ((TextView) course.findViewById(R.id.tv_name_course_and_shop)).getText().toString());
		LinearLayout tabs = (LinearLayout) course.findViewById(R.id.ll_unit_activity_course_and_shop);
		assertEquals("线条", ((Button) tabs.getChildAt(0)).getText().toString());
		assertEquals("[直线与曲线, 画一棵树]", names(course).toString());

		// The first course is free; its click fills the queue with the tab's courses 10111 and
		// 10112 and attaches the unit's pay entity.
		tiles(course).get(0).performClick();
		Home.started(VideoplayActivity.class);
		assertEquals("[10111, 10112]", ids(queue()));
		assertEquals("少儿绘画课程包", queue().getPayfor().getName());

		// Focus moves from the first tab to the second, which loads that tab's courses; the wait
		// ends once one of its course names appears.
		tabs.getChildAt(0).requestFocus();
		tabs.getChildAt(1).requestFocus();
		Idle.until(() -> names(course).contains("调色练习"), 5000);
		// This second tile is a paid course, so the click opens the pay screen with a type 2
		// entity for id 101 at discount 990.
		tiles(course).get(1).performClick();
		Home.started(PayforActivity.class);
		PayforEntity pe = ((MyApp) RuntimeEnvironment.getApplication()).getPayfor();
		assertEquals(2, pe.getType());
		assertEquals("101", pe.getPackageId());
		assertEquals("990", pe.getDiscount());
	}

	@Test
	public void anOrderedUnitPagesByRightAndQueuesTheRestOrPlaysFromTheCloud() throws Exception {
		Home.open();
		// Orders unit 201 for this user before either screen for it is built.
		OttServer.order(ValueStatic.V_uid, "201");
		CourseActivity paged = open("201", false);
		assertEquals("[Hello, Colors, Numbers, Animals, Family, Food]", names(paged).toString());
		// The first page shows six tiles; pressing right on the third turns to the next page,
		// which holds the unit's last two courses.
		tiles(paged).get(2).requestFocus();
		paged.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Idle.until(() -> names(paged).toString().equals("[Weather, Seasons]"), 3000);

		// A fresh screen starts again on the first page.
		CourseActivity course = open("201", false);
		// From the third tile the queue runs 20113 through 20118: courses three to eight of the
		// eight, across the page break, with no pay entity.
		tiles(course).get(2).performClick();
		Home.started(VideoplayActivity.class);
		assertEquals("[20113, 20114, 20115, 20116, 20117, 20118]", ids(queue()));
		assertNull(queue().getPayfor());

		// The first tile instead starts LeTvPlayerAct, passing the video id, course name and
		// course id as extras.
		tiles(course).get(0).performClick();
		Intent cloud = Home.started(LeTvPlayerAct.class);
		assertEquals("le20111", cloud.getStringExtra("VIDEOID"));
		assertEquals("Hello", cloud.getStringExtra("VIDEONAME"));
		assertEquals("20111", cloud.getStringExtra("COURSEID"));
	}

	@Test
	public void myCoursesQueueEveryCourseLeftWithoutPay() throws Exception {
		Home.open();
		// With unit_isMy true, unit 301's first course queues both 30111 and 30112 and carries no
		// pay entity.
		CourseActivity course = open("301", true);
		tiles(course).get(0).performClick();
		Home.started(VideoplayActivity.class);
		assertEquals("[30111, 30112]", ids(queue()));
		assertNull(queue().getPayfor());
	}

	/** The unit's screen as a unit tile in a category opens it. */
	static CourseActivity open(String unitId, boolean isMy) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class);
		intent.putExtra("unitID", unitId);
		intent.putExtra("unit_isMy", isMy);
		CourseActivity course = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
		// Waits until the asynchronous load has put at least one tile on screen, so callers can
		// click straight away.
		Idle.until(() -> !names(course).isEmpty(), 5000);
		return course;
	}

	private static PackCourseAndPayfor queue() {
		return ((MyApp) RuntimeEnvironment.getApplication()).getPlayQueue();
	}

	private static String ids(PackCourseAndPayfor queue) {
		List<String> ids = new ArrayList<>();
		for (CourseEntity c : queue.getCourseList()) {
			ids.add(c.getId());
		}
		return ids.toString();
	}

	/** The course tiles shown, in page order. */
	static List<TextView> tiles(CourseActivity course) {
		return Screens.views(course.findViewById(R.id.space_fragement_course), R.id.tv_name_course_item);
	}

	private static List<String> names(CourseActivity course) {
		List<String> names = new ArrayList<>();
		for (TextView t : tiles(course)) {
			// Trims each tile's text, since names are compared without surrounding whitespace.
			names.add(t.getText().toString().trim());
		}
		return names;
	}
}
