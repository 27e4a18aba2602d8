/*
 * Drives the first-run flow. A launcher start of MainFileActivity finishes at once, stores
 * "welcome" under "first_time" and starts Welcome. Paging through Welcome and pressing done on its
 * last page starts MainFileActivity again, which then stays open and fills its left pane. Each
 * getNextStartedActivity call takes the oldest recorded start off the application's queue, so each
 * check reads the start that followed the one before.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Its shadow records every started activity, and its preferences hold the first-run flag.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartShowsWelcomeOnceAndDoneOpensThePanes() throws Exception {
		MainFileActivity first = Robolectric.buildActivity(MainFileActivity.class, launcher()).setup().get();
		assertTrue(first.isFinishing());
		assertEquals("welcome", prefs().getString("first_time", null));
		Intent welcomeIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcomeIntent.getComponent().getClassName());

		Welcome welcome = Robolectric.buildActivity(Welcome.class, welcomeIntent).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pagerwelcome);
		int last = pager.getAdapter().getCount() - 1;
		// Each done click moves one page forward, so with four pages three clicks reach index 3;
		// idling between clicks lets each page change finish.
		for (int i = 1; i <= last; i++) {
			welcome.findViewById(R.id.done).performClick();
			idle();
		}
		assertEquals(last, pager.getCurrentItem());
		// On the last page the same button finishes Welcome instead of paging.
		welcome.findViewById(R.id.done).performClick();
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFileActivity.class.getName(), next.getComponent().getClassName());

		// the next start goes straight to the panes
		MainFileActivity second = Robolectric.buildActivity(MainFileActivity.class, next).setup().get();
		assertFalse(second.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		final FileLeft fileleft = (FileLeft) second.getSupportFragmentManager().findFragmentByTag("fileleft");
		// the left pane lists its home folder ("/" by default)
		for (int i = 0; i < 100 && (fileleft.pathleft == null || fileleft.pathleft.isEmpty()); i++) {
			// The left pane fills asynchronously, so the loop polls up to 100 rounds of idling the
			// main looper and sleeping, leaving a timeout to the asserts below.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("/", second.dirPathLeft);
		assertFalse(fileleft.pathleft.isEmpty());
	}

	@Test
	public void roundButtonOpensThePanesAndBackOnTheFirstPageStays() {
		// Run only for its side effect: it queues the Welcome start read on the next line.
		Robolectric.buildActivity(MainFileActivity.class, launcher()).setup();
		Welcome welcome = Robolectric.buildActivity(Welcome.class, shadowOf(app).getNextStartedActivity()).setup().get();

		welcome.findViewById(R.id.back).performClick();
		assertFalse(welcome.isFinishing());
		assertEquals(0, ((ViewPager) welcome.findViewById(R.id.pagerwelcome)).getCurrentItem());
		// Back on page 0 neither leaves nor starts anything.
		assertNull(shadowOf(app).getNextStartedActivity());

		welcome.fab.performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(MainFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFileActivity.class);
	}

	private android.content.SharedPreferences prefs() {
		// Reads the file where MainFileActivity writes the "first_time" key.
		return app.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}
}
