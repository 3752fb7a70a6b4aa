/*
 * Robolectric tests of the photo grid, the full-screen viewer and FileAssetProvider, all serving
 * photos from the app's assets under DIR. Each test builds an activity, acts through clicks,
 * long-presses or menu items, then checks the started intents, dialogs, resolver inserts, files
 * and drawables that result. Images load on a background thread, so tests wait with await, which
 * keeps draining the main looper; cell and page reach a grid cell by adapter position and the
 * viewer's current page through the pager adapter's fragment references.
 */
package com.mivorio.dev712252.app757005;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the photos: ImageLoader paths and FileAssetProvider URIs are this prefix
     * plus a file name, such as photo_03.jpg for position 2.
     */
    static final String DIR = "Gallery131926/gallery_757005_712252_131926/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets ImageLoader's background loads reach the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds, idling the main looper each round
        // so results posted from the loader thread are applied; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Long-presses the view and picks the context menu's entry with this title. */
    private static void longPressAndPick(View view, int title) {
        // performLongClick is true only if a listener took the press; the context menu then shows
        // as an AlertDialog whose rows are matched by their text.
        assertTrue(view.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(view.getContext().getString(title))) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        fail("no menu entry " + view.getContext().getString(title));
    }

    private static View cell(Gallery131926 gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition is null for a position that is not laid out, so this is
        // used only on a visible gallery.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Gallery131926 gallery() {
        return Robolectric.buildActivity(Gallery131926.class).setup().visible().get();
    }

    private ActivityController<Gallery131926_Content> viewer() {
        // Starts the viewer the way a tap on the third cell does, with index_position 2.
        Intent intent = new Intent(app, Gallery131926_Content.class).putExtra("index_position", 2);
        return Robolectric.buildActivity(Gallery131926_Content.class, intent).setup().visible();
    }

    private static View page(Gallery131926_Content viewer) {
        // Looks the current page's fragment up in fragmentRefs by the pager's current index and
        // returns its view.
        return viewer.pagerAdapter.fragmentRefs.get(viewer.viewPager.getCurrentItem()).get().getView();
    }

    private byte[] asset(String name) throws Exception {
        // Reads the bytes straight from AssetManager, the reference that provider reads, the
        // wallpaper copy and the queried size are compared with.
        try (InputStream in = app.getAssets().open(DIR + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void gridShowsSquareThumbnailsLoadedByImageLoader() throws Exception {
        Gallery131926 gallery = gallery();
        String[] thumbs = app.getResources().getStringArray(R.array.Gallery131926_photo_index_files);
        assertEquals(6, ((RecyclerView) gallery.findViewById(R.id.recycler)).getAdapter().getItemCount());
        ImageView third = cell(gallery, 2).findViewById(R.id.thumbnail);
        await(() -> third.getDrawable() != null);
        // Two calls for one path give the same object, so the cell shows the drawable ImageLoader
        // keeps for that thumbnail, not a separate decode.
        assertSame(ImageLoader.getInstance(app).loadDrawable(DIR + thumbs[2], null), third.getDrawable());
        // The bitmap is 32 pixels wide whatever the cell's size, while the view itself is laid out
        // square, its height equal to a non-zero width.
        assertEquals(32, ((BitmapDrawable) third.getDrawable()).getBitmap().getWidth());
        assertTrue(third.getWidth() > 0);
        assertEquals(third.getWidth(), third.getHeight());
    }

    @Test
    public void tappingTheThirdThumbnailOpensTheViewerAtIt() {
        Gallery131926 gallery = gallery();
        cell(gallery, 2).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery131926_Content.class.getName(), next.getComponent().getClassName());
        // The position travels as the index_position extra; -1 would mean the extra is missing.
        assertEquals(2, next.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePhotoThroughFileAssetProvider() throws Exception {
        Gallery131926 gallery = gallery();
        longPressAndPick(cell(gallery, 2), R.string.photo_context_menu_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority, then DIR, then the file name of position 2.
        assertEquals("content://com.mivorio.dev712252.app757005.provider.FileAssetProvider/" + DIR + "photo_03.jpg", stream.toString());
        // Opening the stream goes through FileAssetProvider, which must return the asset's exact
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("photo_03.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void longPressSetsWallpaperAfterRationaleAndPermissionThroughAttachData() throws Exception {
        // With the rationale flag set, the app explains the storage permission in a dialog before
        // it requests it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Gallery131926 gallery = gallery();
        longPressAndPick(cell(gallery, 2), R.string.photo_context_menu_wallpaper);

        // This rationale is a support-library AlertDialog, unlike the framework one the context
        // menu uses.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive-button click posted before the permission request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The request is only recorded, so the grant is made and the result delivered by hand with
        // the request's own code.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The photo is copied unchanged to this file in the public Pictures folder, then
        // registered in MediaStore with that path as DATA.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Doramon Wallpaper/wallpaper.jpg");
        assertArrayEquals(asset("photo_03.jpg"), Files.readAllBytes(copy.toPath()));
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(copy.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void viewerWithoutAttachDataHandlerSetsWallpaperAndToastsOnChange() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Permission is already granted, so no dialog shows; with checkActivities on, the
        // ATTACH_DATA chooser resolves to nothing and the viewer sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery131926_Content viewer = viewer().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The system wallpaper is 64 pixels wide, twice the grid thumbnail's 32.
        assertEquals(64, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // The test sends WALLPAPER_CHANGED itself; the toast appears only after the main looper
        // delivers it to the viewer's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerOpensOnTheThirdPhotoWithItsTitleAndCaption() throws Exception {
        Gallery131926_Content viewer = viewer().get();
        assertEquals(2, viewer.viewPager.getCurrentItem());
        View page = page(viewer);
        // The third photo's title is Blue and its caption is entry 2 of the caption array.
        assertEquals("Blue", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery131926_photo_captions)[2],
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo_image);
        await(() -> photo.getDrawable() != null);
        // As in the grid, the page holds the drawable ImageLoader keeps for the full photo's path.
        assertSame(ImageLoader.getInstance(app).loadDrawable(DIR + "photo_03.jpg", null), photo.getDrawable());
    }

    @Test
    public void captionsToggleHidesThemAndSurvivesRecreation() {
        ActivityController<Gallery131926_Content> controller = viewer();
        Gallery131926_Content viewer = controller.get();
        shadowOf(viewer).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = page(viewer).findViewById(R.id.photo_caption_panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Only the page on screen animates its panel out: one animation here, none on the
        // neighbour.
        assertEquals(1, shadowOf(panel).getAnimations().size());
        // Index 3 is in fragmentRefs because ViewPager keeps the page beside the current one
        // built.
        View next = viewer.pagerAdapter.fragmentRefs.get(3).get().getView().findViewById(R.id.photo_caption_panel);
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertTrue(shadowOf(next).getAnimations().isEmpty());
        // recreate destroys and rebuilds the activity through saved state; position 2 and the
        // hidden captions both come back.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.get().viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, page(controller.get()).findViewById(R.id.photo_caption_panel).getVisibility());
    }

    @Test
    public void viewerSharesThroughFileAssetProviderWhichRefusesUnknownPaths() throws Exception {
        Gallery131926_Content viewer = viewer().get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = app.getContentResolver();
        // The provider reports the JPEG type and one row whose _display_name and _size are the
        // file name and the asset's byte count.
        assertEquals("image/jpeg", resolver.getType(stream));
        try (Cursor row = resolver.query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_03.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(asset("photo_03.jpg").length, row.getLong(row.getColumnIndex("_size")));
        }
        // A name not in the folder makes openAssetFileDescriptor throw FileNotFoundException
        // carrying the unable_to_open_file text filled in with the URI.
        Uri unknown = Uri.withAppendedPath(stream, "nothing.jpg");
        try {
            resolver.openAssetFileDescriptor(unknown, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, unknown), e.getMessage());
        }
        // The long-press menu on the photo itself shares the same URI as the menu item.
        longPressAndPick(page(viewer).findViewById(R.id.photo_image), R.string.photo_context_menu_share);
        send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
