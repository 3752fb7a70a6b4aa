/*
 * End-to-end tests of the feed grid against a local feed server, which serves the temporary
 * folder's images and is reached by pointing the JVM's HTTP proxy at it. Robolectric only records
 * service starts, so runService takes each RssService start the activity asked for and runs
 * onHandleIntent on the test thread. The service's broadcasts then wait on the main looper, which
 * waitFor idles while it polls the grid. The last tests check the provider's duplicate-link rule
 * and DateParser directly.
 */
package com.mivorio.dev712252.app757005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import feedserver.FlickrFeedServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private FlickrFeedServer server;
	private ActivityController<Flickr6616> controller;
	private Flickr6616 activity;
	private RecyclerView grid;

	@Before
	public void startFeedServer() throws Exception {
		// The images exist before the server starts serving the folder.
		for (int i = 1; i <= 3; i++) {
			addImage(i);
		}
		server = new FlickrFeedServer(folder.getRoot());
		// HttpURLConnection sends plain HTTP through this proxy, so the feed URL reaches the local
		// server whatever host it names; @After clears the properties again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopFeedServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** photo_0N.jpg, dated N minutes after 2025-01-06 10:00 UTC. */
	private void addImage(int n) throws Exception {
		final File file = new File(folder.getRoot(), "photo_0" + n + ".jpg");
		ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Each n adds 60000 ms, one minute, so a higher n is newer and the grid shows photo_03
		// first.
		file.setLastModified(1736157600000L + n * 60000);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 600 polls of 50 ms, about thirty seconds, idling the main looper between checks.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the RssService start the app asked for, if any; returns whether there was one. */
	private boolean runService() {
		// getNextStartedService consumes the recorded start, so each start runs at most once.
		final Intent intent = shadowOf(app).getNextStartedService();
		if (intent != null) {
			// Because it is called directly, the download, parse and insert happen synchronously
			// on the test thread.
			Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
		}
		return intent != null;
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(Flickr6616.class).setup().visible();
		activity = controller.get();
		grid = activity.findViewById(R.id.recycler);
		assertTrue(runService());
		// Three items, one per image.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
	}

	private SwipeRefreshLayout swipe() {
		return activity.findViewById(R.id.swipe_container);
	}

	private String title(int position) {
		return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
	}

	private ImageView thumbnail(int position) {
		return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	/** The downloaded image the thumbnail shows (or fades in to), null while it shows the placeholder. */
	private Bitmap loaded(int position) {
		Drawable drawable = thumbnail(position).getDrawable();
		// A fade-in wraps the image as layer 1 of a TransitionDrawable; any drawable that is not a
		// GlideBitmapDrawable counts as the placeholder.
		if (drawable instanceof TransitionDrawable) {
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * Depth-first search for a ProgressBar that isShown, which also requires every ancestor to be
	 * visible.
	 */
	private static boolean spinnerShown(View view) {
		if (view instanceof ProgressBar) {
			return view.isShown();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (spinnerShown(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void feedListShowsSpinnerThenThumbnailsAndTitles() throws Exception {
		activity = Robolectric.buildActivity(Flickr6616.class).setup().visible().get();
		grid = activity.findViewById(R.id.recycler);
		shadowOf(Looper.getMainLooper()).idle();
		final View window = activity.getWindow().getDecorView();
		assertFalse(spinnerShown(window));
		assertTrue(runService());
		// The service's FEED_STARTING broadcast shows it, FEED_PROCESSED hides it.
		boolean shown = false;
		// Both broadcasts are queued, so the tasks must run one at a time to catch the moment the
		// spinner is up; idling all at once would see only the end.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown |= spinnerShown(window);
		}
		assertTrue(shown);
		waitFor(() -> grid.getAdapter().getItemCount() == 3);
		assertFalse(spinnerShown(window));
		assertEquals("photo_03", title(0));
		assertEquals("photo_01", title(2));
		waitFor(() -> loaded(2) != null);
		// The box is 16:9 in integer pixels: a width of 320 expects a height of 180.
		assertEquals(thumbnail(2).getWidth() * 9 / 16, thumbnail(2).getHeight());
	}

	@Test
	public void refreshByMenuAndByPullDownloadsAgain() throws Exception {
		open();
		// photo_04 is a minute newer than photo_03, so it takes position 0.
		addImage(4);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertTrue(runService());
		waitFor(() -> grid.getAdapter().getItemCount() == 4);
		assertEquals("photo_04", title(0));

		// A pull shows the spinner and tells the layout's listener.
		final SwipeRefreshLayout swipe = swipe();
		swipe.setRefreshing(true);
		// Reflection reaches the private listener so the test can call onRefresh as a pull gesture
		// would.
		final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		assertTrue(runService());
		// The spinner stops once the service's end broadcast is handled.
		waitFor(() -> !swipe.isRefreshing());
	}

	@Test
	public void longPressSharesTheEntryLink() throws Exception {
		open();
		// Position 1 holds photo_02, the middle image by date.
		grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
		final Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.flickr.com/photos/photo_02/: ", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void glideModuleFromTheManifestDecodesThumbnailsInArgb8888() throws Exception {
		open();
		waitFor(() -> loaded(0) != null);
		// Glide's own default gives RGB_565 for an opaque JPEG.
		assertEquals(Bitmap.Config.ARGB_8888, loaded(0).getConfig());
	}

	@Test
	public void refreshesOnStartOnlyWhenTheLastOneIsFiveMinutesOld() throws Exception {
		open();
		// A second activity started right after a refresh asks for no service, because the last
		// refresh is recent.
		Robolectric.buildActivity(Flickr6616.class).setup();
		assertFalse(runService());
		final ContentValues values = new ContentValues();
		// 360000 ms ago is past the five-minute mark of 300000 ms, so resuming must start a
		// refresh.
		values.put("last_update", DateParser.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
		app.getContentResolver().update(RssFeedContract.ChannelsContract.contentUri, values, null, null);
		controller.pause().resume();
		assertTrue(runService());
	}

	@Test
	public void unreachableFeedEndsSpinnerAndKeepsStoredEntries() throws Exception {
		open();
		server.stop();
		final ContentValues values = new ContentValues();
		// An empty last_update makes the refresh due on resume, while the stopped server makes
		// that refresh fail.
		values.put("last_update", "");
		app.getContentResolver().update(RssFeedContract.ChannelsContract.contentUri, values, null, null);
		controller.pause().resume();
		// The spinner is already up on resume, before the service has run.
		assertTrue(swipe().isRefreshing());
		assertTrue(runService());
		waitFor(() -> !swipe().isRefreshing());
		assertEquals(3, grid.getAdapter().getItemCount());
		// try-with-resources closes the cursor; three rows show that the failed read deleted
		// nothing.
		try (Cursor cursor = app.getContentResolver().query(RssFeedContract.EntriesContract.contentUri, null, null, null, null)) {
			assertEquals(3, cursor.getCount());
		}
	}

	@Test
	public void channelWithAKnownLinkIsNotAddedAgain() {
		final ContentValues values = new ContentValues();
		values.put("link", "http://a/feed");
		final android.net.Uri first = app.getContentResolver().insert(RssFeedContract.ChannelsContract.contentUri, values);
		// A second insert of a known link returns the first row's uri instead of adding a new row.
		assertEquals(first, app.getContentResolver().insert(RssFeedContract.ChannelsContract.contentUri, values));
		values.put("link", "http://b/feed");
		assertNotEquals(first, app.getContentResolver().insert(RssFeedContract.ChannelsContract.contentUri, values));
	}

	@Test
	public void datesParseFeedFormsAndTheStoredForm() {
		final Date date = new Date(1736157600000L); // 2025-01-06 10:00:00 UTC
		assertEquals(date, DateParser.parse("Mon, 06 Jan 2025 10:00:00 -0000"));
		// A time with an offset is converted to the same instant as its UTC form.
		assertEquals(date, DateParser.parse("2025-01-06T11:00:00+01:00"));
		assertEquals("2025-01-06 10:00:00", DateParser.format(date));
		assertEquals(date, DateParser.parseDate("2025-01-06 10:00:00"));
		// parseDate accepts only the stored form, not the feed forms that parse accepts.
		assertNull(DateParser.parseDate("Mon, 06 Jan 2025 10:00:00 -0000"));
		assertNull(DateParser.parse("yesterday"));
		assertEquals("5 minutes ago", DateParser.formatRelative(date, new Date(date.getTime() + 5 * 60 * 1000)));
	}
}
