/*
 * Robolectric tests for the entry detail screens. addEntries puts entries straight into the
 * provider, bypassing the feed service. Each test opens the photo or classic detail activity at
 * position 1, either from a grid click or with hand-built extras, then checks page text, menu
 * actions and paging. Loaders and image loads finish off the main thread, so await polls while
 * idling the main looper. The last test drives WebViewPager's edge check with stubbed scroll
 * metrics.
 */
package com.mivorio.dev712252.app757005;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    /**
     * Each test gets a fresh folder, removed afterwards, which holds the photo file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by addEntries and later compared byte for byte with the saved copy.
     */
    private File photo;

    /** Three entries of the channel with this link; entry 1 has its photo as media_link. */
    private long addEntries(String channelLink) throws Exception {
        photo = tmp.newFile("p.png");
        // A real PNG, so image loading has a decodable file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("link", channelLink);
        // parseId takes the new channel's row id from the returned uri; that id becomes each
        // entry's channel_id and the CHANNELID extra.
        long channel = ContentUris.parseId(resolver.insert(RssFeedContract.ChannelsContract.contentUri, values));
        for (int i = 0; i < 3; i++) {
            values = new ContentValues();
            values.put("channel_id", channel);
            values.put("title", "Entry " + i);
            values.put("link", "http://example.com/" + i);
            values.put("description", "<p>Text " + i + "</p>");
            // The day is 9 - i, so entry 0 is the newest and the tests expect entry i at position
            // i; a single digit is enough while i stays below 3.
            values.put("pubdate", "2026-01-0" + (9 - i) + " 10:00:00");
            values.put(i == 1 ? "media_link" : "thumb", photo.getPath());
            resolver.insert(RssFeedContract.EntriesContract.contentUri, values);
        }
        return channel;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 polls of 25 ms, about ten seconds. Idling the main looper each time runs the
        // work posted in the meantime, and the final assertion fails the test if the condition
        // never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view of the pager's current page. */
    private static View page(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the pager's current fragment has its user-visible hint set; the method returns
            // null until that page has a view.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) page(activity).findViewById(id)).getText().toString();
    }

    private static Menu menu(FragmentActivity activity) {
        // The activity's support toolbar, found by appcompat's action_bar id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void feedEntryOpensPhotoPages() throws Exception {
        // setup runs create, start and resume; visible attaches the window so views lay out and
        // can be clicked.
        Flickr6616 feed = Robolectric.buildActivity(Flickr6616.class).setup().visible().get();
        // The channel's link is the feed's own URL string, so the test expects the grid to list
        // these entries.
        addEntries(feed.getString(R.string.Flickr6616_rss_feed_url));
        RecyclerView grid = (RecyclerView) feed.findViewById(R.id.recycler);
        // The cursor loads asynchronously, so the holder for position 1 appears only later.
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent open = shadowOf(feed).getNextStartedActivity();
        // The intent started by the grid click is what the detail activity receives, so its extras
        // decide the opening page.
        RSSPhotoContentActivity a = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().visible().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        await(() -> page(a) != null && ((ImageView) page(a).findViewById(R.id.photo)).getDrawable() != null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Entry 1", text(a, R.id.title));
        // The description's HTML tags do not appear in the shown text; trim ignores surrounding
        // whitespace.
        assertEquals("Text 1", text(a, R.id.text).trim());

        pager.setCurrentItem(2);
        await(() -> "Entry 2".equals(text(a, R.id.title)));
        shadowOf(a).clickMenuItem(R.id.share);
        // Share sends the title and link of the current page after paging, not those of the
        // opening entry.
        assertEquals("Entry 2: http://example.com/2", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(a).clickMenuItem(android.R.id.home);
        // Up leads back to the feed activity.
        assertEquals(Flickr6616.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutUpIntentOrEntriesUpLeavesAndShareSendsNothing() {
        RSSPhotoContentActivity a = Robolectric.buildActivity(RSSPhotoContentActivity.class).setup().visible().get();
        shadowOf(a).clickMenuItem(R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(a).getNextStartedActivity());
        // With nothing to return to, Up only finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedPhotoSavedAndSetAsWallpaper() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RSSPhotoContentActivity.class)
                .putExtra("CHANNELID", addEntries("http://example.com/photos")).putExtra("POSITION", 1)
                .putExtra("PHOTO_WALLPAPER", true).putExtra("PHOTO_DOWNLOAD", true);
        // Granted beforehand so saving goes ahead without a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RSSPhotoContentActivity a = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().visible().get();
        await(() -> page(a) != null);
        assertTrue(menu(a).findItem(R.id.photo_download).isVisible());

        shadowOf(a).clickMenuItem(R.id.photo_download);
        // Saving reports through a toast, which the test awaits because it comes later.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.photo_wallpaper);
        // peek waits without consuming the start, which the next line then takes.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent wraps the ATTACH_DATA intent in EXTRA_INTENT.
        Intent attach = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The saved copy and the wallpaper's copy, each a row of the media store.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doramon Wallpaper");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, "1_p.png").toPath()));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(a.getContentResolver()).getInsertStatements();
        // The last media store insert is the wallpaper copy, recorded under the same file path.
        assertEquals(folder + "/1_p.png", rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The wallpaper is offered as a media store content uri, not as a file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void classicPagesShowEntryAndRefreshInAppLinks() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RSSClassicContentActivity.class)
                .putExtra("CHANNELID", addEntries("http://example.com/news")).putExtra("POSITION", 1);
        RSSClassicContentActivity a = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().visible().get();
        await(() -> page(a) != null);
        assertEquals("Entry 1", text(a, R.id.title));
        // The date shows relative to now, so the expected text is built the same way at assertion
        // time.
        assertEquals(DateParser.formatRelative(DateParser.parseDate("2026-01-08 10:00:00"), new Date()), text(a, R.id.date));
        // The description goes into the web view as HTML data.
        assertEquals("<p>Text 1</p>", shadowOf((ExtendedWebView) page(a).findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // Refresh is absent unless links open in the app.
        assertNull(menu(a).findItem(R.id.refresh));
        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals("Entry 1: http://example.com/1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Reusing the intent with OPEN_LINK_IN_APP starts a second activity, which loads the
        // entry's link itself.
        RSSClassicContentActivity inApp = Robolectric.buildActivity(RSSClassicContentActivity.class,
                open.putExtra("OPEN_LINK_IN_APP", true)).setup().visible().get();
        await(() -> page(inApp) != null && menu(inApp).findItem(R.id.refresh) != null);
        ExtendedWebView web = (ExtendedWebView) page(inApp).findViewById(R.id.webview);
        assertEquals("http://example.com/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(inApp).clickMenuItem(R.id.refresh);
        // Refresh reloads the web view once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void webPageScrollsSidewaysBeforeThePagerTurns() {
        // An array, so the anonymous subclass can read a value the test changes.
        int[] offset = {0};
        // The scrollable width is range minus extent, 1000 - 400 = 600, with offset 0 at the left
        // edge.
        ExtendedWebView web = new ExtendedWebView(RuntimeEnvironment.getApplication()) {
            @Override
            protected int computeHorizontalScrollRange() {
                return 1000;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 400;
            }

            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }
        };
        // canScroll is protected but reachable from this package, so the pager can be tested on
        // its own.
        WebViewPager pager = new WebViewPager(RuntimeEnvironment.getApplication());
        // At the left edge a leftward drag (dx < 0) scrolls the page; a rightward one turns it.
        assertTrue(pager.canScroll(web, true, -10, 0, 0));
        assertFalse(pager.canScroll(web, true, 10, 0, 0));
        // One pixel short of the right edge already counts as the edge.
        offset[0] = 599;
        assertFalse(pager.canScroll(web, true, -10, 0, 0));
        assertTrue(pager.canScroll(web, true, 10, 0, 0));
    }
}
