/*
 * Builds four hint activities and checks that each shows exactly one content view and later
 * finishes by itself. A second test destroys the account hint early and then waits. Uncaught
 * exceptions are caught by a temporary default handler, so a crash on another thread fails that
 * test.
 */
package com.zentalin.sdk.view.hint;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.view.bound.BoundingActivity;
import com.zentalin.sdk.view.login.AccountActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintScreensTest {

	@Test
	public void eachHintShowsItsLayoutAndClosesAfterItsDelay() throws Exception {
		SdkTestSupport.fresh();
		// All four are built before the wait, so their delays run at the same time and one poll
		// covers them.
		final Activity[] hints = { Robolectric.buildActivity(AccountActivity.class).setup().get(),
				Robolectric.buildActivity(BoundingActivity.class).setup().get(),
				Robolectric.buildActivity(CommentfailActivity.class).setup().get(),
				Robolectric.buildActivity(CommentsuccessActivity.class).setup().get() };
		for (Activity hint : hints) {
			ViewGroup content = hint.findViewById(android.R.id.content);
			// One child under android.R.id.content means the hint's layout was set, and it must
			// not be finishing yet.
			assertTrue(content.getChildCount() == 1 && !hint.isFinishing());
		}
		SdkTestSupport.waitFor(() -> hints[0].isFinishing() && hints[1].isFinishing()
				&& hints[2].isFinishing() && hints[3].isFinishing());
	}

	@Test
	public void theAccountHintLeftBeforeItsDelayEndsWithoutACrash() throws Exception {
		SdkTestSupport.fresh();
		// A thread-safe list, because the handler may add from another thread while the test reads
		// it.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		try {
			Robolectric.buildActivity(AccountActivity.class).setup().pause().stop().destroy();
			// Sleeps so any delayed work the hint scheduled gets its chance to run after destroy.
			Thread.sleep(6000);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			// Restored in finally, so later tests keep the earlier handler even when the assertion
			// fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
