/*
 * Detail pager for photo feeds, built on RSSContentActivity. The launching intent's extras are
 * read into three flags that decide the page text and which menu items appear. Choosing wallpaper
 * or download first makes sure the storage permission is granted, remembering the chosen item
 * across the permission dialog, then fetches the current page's photo through Glide. The
 * downloaded file is copied to a public Pictures folder and registered in the media store. For a
 * download a toast ends the flow; for a wallpaper a set-as chooser is offered, with
 * WallpaperManager used directly when no chooser can start.
 */
package com.mivorio.dev712252.app757005;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Detail pager of a photo feed: a page per entry with its photo, title and, with PHOTO_TEXT, its
 * text. PHOTO_WALLPAPER and PHOTO_DOWNLOAD add menu items that set the current photo as wallpaper
 * or save it to Pictures.
 */
public class RSSPhotoContentActivity extends RSSContentActivity {
    /**
     * An array because requestPermissions takes one; the checks use its single entry.
     */
    private static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The three flags start false and are set from the intent extras in onExtrasRead.
     */
    private boolean photoWallpaper = false;
    private boolean photoDownload = false;
    private boolean photoText = false;
    /**
     * The menu item waiting for the storage permission.
     */
    private int pendingItemId;

    /**
     * The entry's media link, else its thumbnail.
     */
    static String getPhotoUrl(Cursor cursor) {
        // getColumnIndexOrThrow throws if the cursor was queried without this column.
        String url = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        // A null or empty media link falls back to the thumbnail: media_link "" and thumb "t.jpg"
        // give "t.jpg".
        return url == null || url.equals("") ? cursor.getString(cursor.getColumnIndexOrThrow("thumb")) : url;
    }

    @Override
    protected final void onExtrasRead(Bundle extras) {
        // Each flag is false when its extra is missing.
        photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
        photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
        photoText = extras.getBoolean("PHOTO_TEXT", false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Photo Content";
    }

    @Override
    protected final ContentPagerAdapter createPagerAdapter() {
        return new ContentPagerAdapter(this, getSupportFragmentManager()) {
            @Override
            public Fragment createFragment(Cursor cursor) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // With photoText off the fragment gets null text and keeps its text view as the
                // layout sets it.
                return PhotoFragment.newInstance(getPhotoUrl(cursor), title, photoText ? getContentText(cursor) : null);
            }
        };
    }

    @Override
    protected final ViewPager createPager() {
        // The pager comes from rss_details_main, which setContentView inflates.
        return findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuResId() {
        return R.menu.rss_photo_content_options_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class inflates the menu first, so both items exist to be found here.
        boolean result = super.onCreateOptionsMenu(menu);
        // Items stay in the menu but are hidden when their flag is off.
        menu.findItem(R.id.photo_wallpaper).setVisible(photoWallpaper);
        menu.findItem(R.id.photo_download).setVisible(photoDownload);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Any other item, such as Up or refresh, goes to the base class.
        if (itemId != R.id.photo_wallpaper && itemId != R.id.photo_download) {
            return super.onOptionsItemSelected(item);
        }
        pendingItemId = itemId;
        // Already granted: the photo is saved at once.
        if (ContextCompat.checkSelfPermission(this, STORAGE_PERMISSION[0]) == PackageManager.PERMISSION_GRANTED) {
            savePhoto(itemId == R.id.photo_wallpaper);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, STORAGE_PERMISSION[0])) {
            // The user refused once before; the reason is shown first, and cancel ends the flow
            // with no request.
            new AlertDialog.Builder(this).setMessage(R.string.file_save_permission_request)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RSSPhotoContentActivity.this, STORAGE_PERMISSION, 2);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            // First request, or the user chose not to be asked again, in which case the platform
            // denies at once and nothing is saved.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSION, 2);
        }
        // Both items count as handled whatever the permission outcome.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one both request calls use; other codes go to the base class.
        if (requestCode == 2) {
            // grantResults is empty when the request is interrupted, and nothing is saved then.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePhoto(pendingItemId == R.id.photo_wallpaper);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fetches the current photo through Glide's cache, then copies it into Pictures.
     */
    private void savePhoto(final boolean wallpaper) {
        // Moves the adapter's shared cursor to the page on screen before reading its URL.
        Cursor cursor = pagerAdapter.getCursor();
        cursor.moveToPosition(pager.getCurrentItem());
        final String url = getPhotoUrl(cursor);
        // downloadOnly hands back a file in Glide's disk cache, so a photo already shown is not
        // fetched again.
        Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> animation) {
                try {
                    // The name is the URL's last path segment, without the query:
                    // …/img/cat.jpg?x=1 gives "cat.jpg".
                    copyToPictures(file, Uri.parse(url).getLastPathSegment(), wallpaper);
                } catch (IOException e) {
                    // Copy failures show the same failure toast as a failed download.
                    onLoadFailed(e, null);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(RSSPhotoContentActivity.this,
                        wallpaper ? R.string.failed_to_set_wallpaper : R.string.photo_save_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the photo into Pictures/Doramon Wallpaper under a free name and adds it to the media
     * store, as the gallery does. For the wallpaper, the row is offered to the "set as" handlers;
     * when no chooser can start, the copy goes straight to WallpaperManager.
     */
    private void copyToPictures(File source, String name, boolean wallpaper) throws IOException {
        // A named subfolder of the shared Pictures directory, which outlives the app.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doramon Wallpaper");
        // Creates the folder and any missing parents.
        folder.mkdirs();
        File copy = new File(folder, name);
        // Picks a free name: with cat.jpg present the copy is 1_cat.jpg, then 2_cat.jpg.
        for (int i = 1; copy.exists(); i++) {
            copy = new File(folder, i + "_" + name);
        }
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(copy);
        // The cached file is streamed in 8 KiB chunks; read returns -1 at end of file.
        byte[] buffer = new byte[8 * 1024];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        ContentValues values = new ContentValues();
        // The row points at the copy's path, so galleries list it and the chooser receives a
        // content URI.
        values.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
        Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (!wallpaper) {
            Toast.makeText(this, R.string.photo_saved, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The grant flags let whichever app is chosen read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // ACTION_ATTACH_DATA lists the apps that accept an image to "set as", wallpaper
            // pickers among them.
            startActivity(Intent.createChooser(intent, getString(R.string.set_as_chooser_title)));
        } catch (ActivityNotFoundException e) {
            in = new FileInputStream(copy);
            // setStream reads the copy itself; an IOException here reaches savePhoto's failure
            // toast.
            WallpaperManager.getInstance(this).setStream(in);
            in.close();
            Toast.makeText(this, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Always true, so the base class shows Up on this screen.
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        // Makes the base onCreate apply the detail overrides style to the theme.
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }

    /**
     * One photo page: the photo, its title and, when given, its text.
     */
    public static class PhotoFragment extends Fragment {

        /**
         * All values go into arguments, so a page the pager recreates shows the same photo and
         * text.
         */
        static PhotoFragment newInstance(String photoUrl, String title, String text) {
            Bundle args = new Bundle();
            args.putString("photo", photoUrl);
            args.putString("title", title);
            args.putString("text", text);
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.rss_photo_content_fragment, container, false);
            Bundle args = getArguments();
            // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the
            // fragment goes away.
            Glide.with(this).load(args.getString("photo")).into((ImageView) view.findViewById(R.id.photo));
            ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
            // Null text, from photoText being off, leaves the text view as the layout declares it.
            if (args.getString("text") != null) {
                TextView text = view.findViewById(R.id.text);
                // The entry's text is HTML, so Html.fromHtml turns its markup into styled text.
                text.setText(Html.fromHtml(args.getString("text")));
                text.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
