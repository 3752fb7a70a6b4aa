/*
 * Robolectric tests of the home list, the store link and its fallbacks, the analytics log, Up
 * navigation and the audio receiver. Each test builds activities, taps or clicks, then reads
 * started intents from shadowOf(app), events from the FlurryAgent log lines and messages from
 * ShadowToast. getNextStartedActivity removes the intent it returns, so each tap is checked before
 * the next one.
 */
package com.mivorio.dev712252.app757005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, so the Amazon setting one test switches on cannot leak into other
	 * tests through the static field.
	 */
	@After
	public void resetStore() {
		AppStoreUtils.amazonStore = false;
	}

	private static List<String> analytics() {
		final List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			events.add(item.msg);
		}
		return events;
	}

	private Activity000 home() {
		return Robolectric.buildActivity(Activity000.class).setup().get();
	}

	/**
	 * The position also serves as the row id; performItemClick hands both to the list's item-click
	 * listener.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void homeListsTheEntriesUnderTheAppTitleAndOpensThemAtOnce() {
		final Activity000 home = home();
		final ListView list = home.findViewById(R.id.list);
		// Three entries: the gallery at 0, Flickr6616 at 1 and the store link at 2, the order the
		// taps below rely on.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.Gallery131926_activity_title), list.getAdapter().getItem(0));
		assertEquals(app.getString(R.string.app_name), home.getSupportActionBar().getTitle());
		// Ads are disabled: the banner stays empty, and the interstitial lets the start run at once.
		assertEquals(View.GONE, home.findViewById(R.id.contentAdLayout).getVisibility());

		tap(list, 0);
		assertEquals(new ComponentName(app, Gallery131926.class), shadowOf(app).getNextStartedActivity().getComponent());
		tap(list, 1);
		assertEquals(new ComponentName(app, Flickr6616.class), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void storeEntryOpensTheStoreThenTheWebPage() {
		final ListView list = home().<ListView>findViewById(R.id.list);
		tap(list, 2);
		assertEquals("market://details?id=com.mivorio.dev712252.app757005",
				shadowOf(app).getNextStartedActivity().getDataString());

		// No store app: the web page opens in the browser.
		shadowOf(app).checkActivities(true);
		final ComponentName browser = new ComponentName("android", "android.Browser");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
		tap(list, 2);
		assertEquals("http://play.google.com/store/apps/details?id=com.mivorio.dev712252.app757005",
				shadowOf(app).getNextStartedActivity().getDataString());

		// The Amazon form needs an Amazon id, which this link lacks.
		AppStoreUtils.amazonStore = true;
		tap(list, 2);
		// Null shows that nothing new was started, since the earlier intents were already taken
		// from the queue.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsRecordLaunchPageViewsWithTypeAndSessionEnd() {
		// No activity has been built yet in this test, so app_launch comes from application start
		// and is searched for anywhere in the log.
		assertTrue(analytics().contains("event app_launch {package_name=com.mivorio.dev712252.app757005}"));
		final ActivityController<Gallery131926> gallery = Robolectric.buildActivity(Gallery131926.class).setup();
		// The last line after setup is the gallery's page view; only its prefix and one map entry
		// are checked, not the whole map text.
		final String pageView = analytics().get(analytics().size() - 1);
		assertTrue(pageView, pageView.startsWith("event page_view") && pageView.contains("activity_type=Photo Index"));
		// Pausing and stopping the gallery ends the session, which becomes the latest log line.
		gallery.pause().stop();
		assertEquals("session end", analytics().get(analytics().size() - 1));
	}

	@Test
	public void upIsShownWhereTheParentListsTheScreenAndLeavesIt() {
		final Gallery131926 gallery = Robolectric.buildActivity(Gallery131926.class).setup().get();
		assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The home item finishes the gallery instead of starting its parent, so no started intent
		// is checked.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		assertTrue(gallery.isFinishing());

		final Gallery131926_Content viewer = Robolectric.buildActivity(Gallery131926_Content.class).setup().get();
		assertEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void audioReceiverTakesOnlyThePauseAwaited() {
		final Intent paused = new Intent("").putExtra("", "Paused");
		// The flag is set before delivery so the receiver meets a pause it awaits; afterwards the
		// flag is cleared and no paused item is kept.
		InterstitialHelperBase.awaitingAudioItem = true;
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(app, paused);
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		assertNull(InterstitialHelperBase.pausedAudioItem);
	}
}
