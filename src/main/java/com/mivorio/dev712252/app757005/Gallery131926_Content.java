/*
 * Shows a swipeable pager of bundled asset photos, one PhotoViewerFragment per page, with
 * option-menu and context-menu actions to toggle captions, share the current photo or set it as
 * wallpaper. The photo list comes from a string-array resource, and getPhotoPath turns a page
 * index into the asset path that sharing, wallpaper copying and the pager adapter all use.
 * captionsShown is the shared caption state: it is saved across recreation, handed to new
 * fragments, and pushed to live fragments on toggle, scroll and selection. Setting a wallpaper
 * first passes through ensureStoragePermission, then copies the asset into public Pictures,
 * registers it with MediaStore and offers an ATTACH_DATA chooser, falling back to
 * WallpaperManager. A WALLPAPER_CHANGED receiver, registered in onCreate and unregistered in
 * onDestroy, shows the success toast.
 */
package com.mivorio.dev712252.app757005;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery131926_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean useIndexExtra = true;
    /**
     * Worked out once per instance; when false the wallpaper menu entries are removed and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !AppStoreUtils.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or on
     * IOException, so the success toast follows only wallpapers written here.
     */
    private boolean wallpaperPending = false;
    private boolean captionsEnabled = true;
    /**
     * Starts equal to captionsEnabled; onCreate overwrites it from saved state when there is any.
     */
    private boolean captionsShown = captionsEnabled;
    private ImageLoader imageLoader = null;
    /**
     * Static, so every instance shares one helper; only isParentReachable reads it.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery131926_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // The two Unpinned parent styles map to their Pinned counterparts; any other style id is
        // returned unchanged.
        int parentOverrides = super.getDetailOverridesResId();
        if (parentOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (parentOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return parentOverrides;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery131926_activity_title);
        if (savedInstanceState != null) {
            // A missing "CaptionState" key defaults to showing captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy, or the receiver leaks
        // with the activity.
        this.registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the screen density, e.g. at density 2.0 the gap between
        // pages is 32 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        // The activity itself listens so it can keep caption visibility in step as pages move.
        viewPager.setOnPageChangeListener(this);
        if (useIndexExtra) {
            Bundle bundle = this.getIntent().getExtras();
            int position = -1;
            if (bundle != null) {
                // -1 marks "no extra"; only a supplied index moves the pager, and false skips the
                // scroll animation.
                position = bundle.getInt("index_position", -1);
            }
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }
        AdHelper.loadBannerAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdIds.CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are stripped from the inflated menu before it is shown.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share is added in code rather than from the menu XML, pinned to the action bar with
            // its own icon.
            MenuItem itemShare = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates the change; the other pages switch without animation.
                captionsShown = !captionsShown;
                int currentItem = viewPager.getCurrentItem();
                applyCaptionState(currentItem, captionsShown, true);
                // Pages whose fragments are gone are skipped; they pick up captionsShown from
                // getItem when they are next created.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(captionsShown, false);
                    }
                }
                ret = true;
                break;
            case R.id.set_as_wallpaper:
                // Wallpaper setting always goes through the permission check, which either sets it
                // right away or defers to onRequestPermissionsResult.
                ensureStoragePermission();
                ret = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids carry the action: 1 is wallpaper and 3 is share, while every item id is 0, so
        // onContextItemSelected dispatches on getGroupId.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Group 2 is consumed without action; any other group falls through to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        final Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    return true;
                default: // fall out
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds an image/jpeg ACTION_SEND whose EXTRA_STREAM is a content URI made from the app's
     * asset provider authority plus the asset path, wrapped in a chooser; returns null when
     * sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                final String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev712252.app757005.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    // Asset path of the photo at the given index, or "" when there is none.
    private String getPhotoPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery131926_photo_files);
        // With five entries, index -1 or 5, or an empty entry, yields ""; a valid entry such as
        // "a.jpg" becomes Gallery131926/gallery_757005_712252_131926/a.jpg.
        return ((index >= 0) && (index < photoFiles.length) && (!"".equals(photoFiles[index]))) ? "Gallery131926/" + "gallery_757005_712252_131926" + "/" + photoFiles[index] : "";
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is granted, the current page becomes the wallpaper at once;
     * otherwise permission is requested, after a rationale dialog when the system asks for one,
     * and the answer arrives in onRequestPermissionsResult under request code 2.
     */
    private void ensureStoragePermission() {
        // Kept in a field so the dialog callback, which runs later, asks with the same code that
        // onRequestPermissionsResult matches.
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        switch (which) {
                            // Only OK triggers the request; Cancel just closes the dialog and
                            // nothing is set.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery131926_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                            default: // fall out
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.file_save_permission_request));
                builder.setPositiveButton(android.R.string.ok, callback);
                builder.setNegativeButton(android.R.string.cancel, callback);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private int storagePermissionRequestCode;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, as when the request is interrupted, leaves the wallpaper
                // unchanged.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the photo at index as wallpaper; nothing happens when wallpaper is disabled or the
     * index has no photo.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // On GINGERBREAD and later, or when attach-data is supported, the photo is copied and
            // offered to other apps through a chooser; otherwise the asset is streamed straight
            // into WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (IntentUtils.supportsAttachData())) {
                if (wallpaperEnabled) {
                    final String photoPath = getPhotoPath(index);
                    if (photoPath != "") {
                        // The wallpaper flow needs a real file on shared storage; a failed copy
                        // ends it with a failure toast.
                        final Uri photoUri = copyPhotoToPictures(index, wallpaperEnabled);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File file = new File(photoUri.getPath());
                        final String filePath = file.getAbsolutePath();
                        Uri ret = null;
                        // Looks up an existing MediaStore row by file path, so an already indexed
                        // file reuses its id, e.g. id 42 gives EXTERNAL_CONTENT_URI/42, instead of
                        // getting a second row.
                        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            ret = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            ret = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on both the found and not-found paths.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (ret != null) {
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(ret, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the app chosen from the chooser read and write the MediaStore
                            // entry it receives.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                boolean done = false;
                                if (IntentUtils.hasExternalWallpaperHandler()) {
                                    IntentUtils.openExternalWallpaperHandler(this);
                                    done = true;
                                }
                                if (!done) {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream so the WALLPAPER_CHANGED
                                                // broadcast caused by the write finds it true; reset
                                                // on failure so no success toast follows.
                                                wallpaperPending = true;
                                                // try-with-resources closes the asset stream once
                                                // WallpaperManager has read it.
                                                try (InputStream is = getResources().getAssets().open(photoPath)) {
                                                    final WallpaperManager manager = WallpaperManager.getInstance(this);
                                                    manager.setStream(is);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older path: no file copy or MediaStore entry, only a direct write from the asset
                // stream.
                final String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream is = this.getResources().getAssets().open(photoPath)) {
                            final WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(is);
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Uri copyPhotoToPictures(int index, boolean setAsWallpaper) {
        File file = null;
        Uri ret = null;
        final String path = getPhotoPath(index);
        if (path != "") {
            final Uri fileUri = Uri.parse(path);
            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                // The extension keeps its dot, taken from the last one, e.g. "sunset.jpg" gives
                // ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (setAsWallpaper) {
                    if ((fileName != null) && (!"".equals(fileName))) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // For wallpaper use "sunset.jpg" is saved as "wallpaper" + ".jpg", so
                        // repeated saves differ only by the counter uniqueFileUri adds.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File parent;
                // FROYO and later ask the platform for the public Pictures folder; older builds
                // build the same path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doramon Wallpaper");
                } else {
                    parent = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doramon Wallpaper");
                }
                // The folder is created on first use so the new file has a parent.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                String localUriString = parent.getAbsolutePath();
                if (localUriString != null) {
                    localUriString = uniqueFileUri(localUriString, fileName, extension);
                }
                if (localUriString != null) {
                    ret = Uri.parse(localUriString);
                    if (ret != null) {
                        file = new File(ret.getPath());
                    }
                }
                if (file != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(path), file);
                        // The media-scan broadcast makes the new file visible to gallery apps and
                        // to the MediaStore lookup in setAsWallpaper.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning null makes setAsWallpaper show its failure toast.
                        ret = null;
                    }
                }
            }
        }
        return ret;
    }

    private static String uniqueFileUri(String folder, String name, String extension) {
        String filename = name + extension;
        File file = new File(folder, filename);
        int index = 0;
        while (file.exists()) {
            index++;
            filename = name + index + extension;
            file = new File(folder, filename);
        }
        return "file://" + folder + File.separator + filename;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back in onCreate and onRestoreInstanceState so the caption toggle survives
            // recreation.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read again here, defaulting to true, as well as in onCreate.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Copies the asset into toFile in 8 KB chunks until read returns -1; IOExceptions are logged
     * and rethrown, and both streams are closed in finally, input first.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File toFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            int count = 0;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // Closing the BufferedOutputStream flushes its last buffered bytes into the file,
                // so the copy is only complete after this close.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Page count is the length of the photo_files array. Weak references by position let the
     * activity reach live page fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery131926_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            final Resources res = getResources();
            if (res != null) {
                final String[] photoFiles = res.getStringArray(R.array.Gallery131926_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery131926_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery131926_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Titles and captions are read at the same position as files, so those arrays
                    // need at least as many entries; each page starts with the current
                    // captionsShown and the shared imageLoader.
                    return PhotoViewerFragment.newInstance("Gallery131926/" + "gallery_757005_712252_131926" + "/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsShown,
                            imageLoader);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the page's existing fragment when there is one, so this runs
            // on every applyCaptionState call and the stored reference is replaced each time.
            final Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) ret;
                WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return ret;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map key stays, but its reference now yields null, which the caption loop treats
            // as "no live fragment".
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the current and the incoming page are updated during a drag so the next page
        // already shows the right caption state; position + 1 past the end is ignored by
        // applyCaptionState.
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        applyCaptionState(position, captionsShown, false);
    }

    /**
     * Out-of-range positions are ignored; otherwise instantiateItem returns the page's existing
     * fragment or builds one through getItem before the caption is set.
     */
    private void applyCaptionState(int position, boolean showCaption, boolean animate) {
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (photoViewerFragment != null) {
            photoViewerFragment.setCaptionVisible(showCaption, animate);
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every wallpaper change reaches this receiver, but only a pending direct write gets a
            // toast, and clearing the flag limits it to one toast per write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
