/*
 * Shows a grid of thumbnails of bundled images and lets the user open, share or set each one as
 * wallpaper. onCreate sizes square cells from the display and wires up PhotoAdapter, whose holders
 * open the detail screen on tap and build a context menu whose item id is the adapter position.
 * onContextItemSelected sends that position either to a share chooser through a content URI, or to
 * setWallpaper once storage permission is held, retrying from onRequestPermissionsResult.
 * setWallpaper either streams the asset into WallpaperManager, or copies it to Pictures, registers
 * it in MediaStore and offers an attach-data chooser. A receiver, alive from onCreate to
 * onDestroy, shares wallpaperPending and shows a success toast after a direct set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery131926 extends MivorioActivity {
    /**
     * Request code sent with the storage-permission request from the rationale dialog; it is set
     * to 2 so that case 2 of onRequestPermissionsResult matches it.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo waiting to become the wallpaper, cached so it survives the
     * asynchronous permission request and is used once permission is granted.
     */
    private int pendingItemId;
    /**
     * -1 means not yet resolved; onCreate fills it from FeedUtils only while it still holds -1.
     */
    int themeId = -1;
    private int selectedIndex = -1;

    /**
     * False when AppStoreUtils.isWallpaperDisabled() is true; it gates the wallpaper menu entry,
     * the context-menu listener and every branch of setWallpaper.
     */
    private boolean wallpaperSupported = AppStoreUtils.isWallpaperDisabled() ? false : true;
    /**
     * Gates the share menu entry, and is checked again in onContextItemSelected before the share
     * intent is built.
     */
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
     * WallpaperReceiver, so the success toast appears only while a direct set is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * One instance per activity, so the registerReceiver in onCreate and the unregisterReceiver in
     * onDestroy act on the same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();


    // Variables needed for RecyclerView.
    private int thumbnailSize = 0;
    /**
     * Grid span count derived from the display width in onCreate; it is 0 until then.
     */
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing; 0 or any other value selects a vertical
     * LinearLayoutManager.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;


    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery131926_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    private Uri copyPhotoToPictures(int itemId, boolean setAsWallpaper) {
        File copiedFileObj = null;
        String photoFilePath = getPhotoPath(itemId);
        String copiedFile;

        // An empty path means the array entry is blank, so nothing is copied and null is returned.
        if(photoFilePath != "") {
            Uri uri = Uri.parse(photoFilePath);
            if (uri != null) {
                // keep the original file extension and use "wallpaper" or "image" as the name,
                // falling back to ".jpg" if there is no file name.
                String photoName = uri.getLastPathSegment();
                // The extension runs from the last dot onward, so sunset.jpg gives .jpg; both
                // naming branches below reuse it.
                String filePostfix = photoName.substring(photoName.lastIndexOf("."));

                if(setAsWallpaper) {
                    if (photoName != null && !"".equals(photoName)) {
                        filePostfix = photoName.substring(photoName.lastIndexOf("."));
                        photoName = "wallpaper";
                    } else {
                        photoName = "wallpaper";
                        filePostfix = ".jpg";
                    }
                } else if (photoName == null || "".equals(photoName)) {
                    photoName = "image";
                    filePostfix = ".jpg";
                }


                // target the "Pictures" directory on versions supporting it
                File targetPath = null;
                // From API 8 the platform supplies the public Pictures directory; older versions
                // build the same path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetPath = new File(Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doramon Wallpaper");
                } else {
                    String separator = File.separator;
                    targetPath = new File(Environment.getExternalStorageDirectory() + separator + "Pictures" + separator + "Doramon Wallpaper");
                }
                // If the folder cannot be created, the FileOutputStream in copyAsset throws an
                // IOException and this method returns null.
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }

                copiedFile = targetPath.getAbsolutePath();
                if (copiedFile != null) {
                    copiedFile = uniqueFileUri(copiedFile, photoName, filePostfix);
                }

                Uri componentUri = copiedFile != null ?
                        Uri.parse(copiedFile) :
                        null;

                if (componentUri != null) {
                    copiedFileObj = new File(componentUri.getPath());
                }

                if (copiedFileObj != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed. Otherwise
                        // it throws an IOException, which is caught below, and no URI is
                        // returned.
                        AssetFileDescriptor source = getResources().getAssets().openFd(photoFilePath);

                        copyAsset(source, copiedFileObj);

                        // Asks the media scanner to index the new file, so it can appear in
                        // MediaStore, where setWallpaper looks it up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, componentUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // Non-null here only after a successful copy, because copiedFileObj is null
                // exactly when componentUri is.
                return componentUri;
            }
        }

        return null;
    }

    /**
     * Maps an item index to its asset path by prefixing the gallery asset folder to the entry in
     * the photo_files array; a blank entry yields "", which callers treat as no photo. The index
     * must lie within that array, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int itemId) {
        int arrayId = R.array.Gallery131926_photo_files;
        Resources res = getResources();
        String photoFiles[] = res.getStringArray(arrayId);

        return(!"".equals(photoFiles[itemId]) ?
                "Gallery131926/gallery_757005_712252_131926/" + photoFiles[itemId] :
                "");
    }

    private static String uniqueFileUri(String targetPath, String title, String filePostfix) {
        int version = 0;
        String fileName = title + filePostfix;
        File file = new File(targetPath, fileName);

        while (file.exists()) {
            fileName = title + ++version + filePostfix;
            file = new File(targetPath, fileName);
        }

        return "file://" + targetPath + File.separator + fileName;
    }

    /**
     * Streams the asset into dest through buffered streams with an 8 KiB buffer, overwriting any
     * existing file. Both streams are closed in finally whether the copy succeeded or not, and any
     * IOException is printed and rethrown so copyPhotoToPictures can return null.
     */
    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int len;
            // read returns -1 at the end of the stream; only the len bytes actually read are
            // written, since the last chunk is usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output stream flushes its remaining bytes to the file,
                    // so the copy is complete only once this returns.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at itemId as wallpaper by one of two routes. Before Gingerbread, unless
     * IntentUtils.prefersAttachData() is true, the asset stream goes straight to WallpaperManager.
     * Otherwise the asset is copied to Pictures, matched or inserted in MediaStore, and handed to
     * an ACTION_ATTACH_DATA chooser so another app sets it; if no activity can take the chooser, a
     * fallback screen or the direct stream route is used. Failures of the copy or the stream show
     * a toast.
     */
    private void setWallpaper(int itemId) {
        boolean setAsWallpaper = false;
        WallpaperManager wallpaperManager = null;
        Uri uri = null;

        if (wallpaperSupported) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !IntentUtils.prefersAttachData()) {
                String photoFilePath = getPhotoPath(itemId);
                if(photoFilePath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast it triggers
                        // finds the flag and shows the success toast.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream once setStream has read it,
                        // and also when setStream throws.
                        try (InputStream filestream = getResources().getAssets().open(photoFilePath)) {
                            wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(filestream);
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        // Cleared so that a later, unrelated wallpaper change does not show a
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperSupported) {
                    String photoFilePath = getPhotoPath(itemId);
                    if(photoFilePath != "") {
                        // Always true here, because the outer branch already required
                        // wallpaperSupported; it makes the copy use the wallpaper file name.
                        setAsWallpaper = wallpaperSupported;
                        // otherwise wallpapers are set via an ACTION_ATTACH_DATA intent
                        uri = copyPhotoToPictures(itemId, setAsWallpaper);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File originalFile = new File(uri.getPath());
                        String mediaPath = originalFile.getAbsolutePath();
                        Uri wallpaperUri = null;

                        // create entry for and get URI of wallpaper in the device's MediaStore
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{mediaPath}, null);
                        // An existing row for the copied path is reused by appending its _ID to
                        // the images content URI, so id 42 gives .../images/media/42; otherwise a
                        // new row is inserted if the file is on disk. If neither applies,
                        // wallpaperUri stays null and nothing further happens.
                        if (cursor != null && cursor.moveToFirst()) {
                            int photoIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(photoIdx)));
                        } else if (originalFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, mediaPath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed on both the found and the not-found paths; a null cursor skips
                        // straight to the insert check above.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (wallpaperUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the receiving app read and write the MediaStore
                            // entry through the URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            }
                            catch(ActivityNotFoundException e) {
                                // Reached when no installed activity handles the chooser.
                                if (IntentUtils.hasWallpaperFallback()) {
                                    IntentUtils.showWallpaperFallback(this);
                                } else {
                                    try {
                                        if (photoFilePath != "") {
                                            try {
                                                // The same direct route as the pre-Gingerbread
                                                // branch, reusing photoFilePath, with the same flag
                                                // handling for the success toast.
                                                wallpaperPending = true;
                                                try (InputStream filestream = getResources().getAssets().open(photoFilePath)) {
                                                    wallpaperManager = WallpaperManager.getInstance(this);
                                                    wallpaperManager.setStream(filestream);
                                                }
                                                getActivityTitleForAnalytics();

                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException ne) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches context-menu picks by the group id set in onCreateContextMenu: group 1 sets a
     * wallpaper, 3 shares, and 2 is accepted with no action. The item id is the adapter position
     * of the long-pressed thumbnail; -1, which is RecyclerView's NO_POSITION, skips all handling.
     * Items not handled here go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    handled = true;

                    if (wallpaperSupported) {
                        // Matches case 2 in onRequestPermissionsResult; the direct request below
                        // uses the literal 2 for the same reason.
                        pendingRequestCode = 2;

                        // cache itemId
                        pendingItemId = itemId;

                        // check for WRITE_EXTERNAL_STORAGE permission
                        if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                            // check if a rationale should be shown before requesting the permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Shown when the user has already denied the permission once; only
                                // the OK button goes on to the system request, and Cancel just
                                // dismisses the dialog.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // pendingRequestCode is read when the button is
                                                // clicked and still holds the 2 set above.
                                                ActivityCompat.requestPermissions(Gallery131926.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                android.support.v7.app.AlertDialog dialog = builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create();
                                dialog.show();
                            } else {
                                // ask for permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once without
                            // going through onRequestPermissionsResult.
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                case 2: {
                    handled = true;
                    break;
                }
                case 3: {
                    handled = true;

                    // shareEnabled is tested again before launching the share option.
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        String photoFilePath = getPhotoPath(itemId);
                        if(photoFilePath != "") {
                            // The shared stream is a content URI under the app's FileAssetProvider
                            // authority whose path is the asset path, so the receiving app reads
                            // the asset through that provider; no file is copied here.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev712252.app757005.provider.FileAssetProvider/" + photoFilePath));
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    // shareIntent stays null when sharing is disabled or the item has no asset;
                    // then nothing starts, but the item still counts as handled.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                }
            }
        }

        return handled ? true : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active for the whole
        // life of the activity, including while another app is in front.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            themeId = FeedUtils.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery131926_activity_title);

        // Initialize RecyclerView.
        recyclerView = findViewById(R.id.recycler);
        if (null != recyclerView) {
            WindowManager windowmanager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowmanager.getDefaultDisplay();

            // Cells are square and sized so that a whole number of columns fills the width. On
            // 1080x1920, min(360, 640)=360 gives exactly 3 columns of 360; on 1920x1080, 360 gives
            // 5.33 columns, which rounds up to 6 columns of 320. Comparing the integer count with
            // the exact quotient makes the count round up rather than down.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            double exactColumnCount = (double) display.getWidth() / thumbnailSize;
            if(columnCount < exactColumnCount) ++columnCount;
            // Recomputed from the final column count so that the cells span the full width, less
            // any integer remainder.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // use a grid layout manager.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created after thumbnailSize is final, because each ThumbnailHolder reads it to size
            // its image.
            adapter = new PhotoAdapter(this);

            if (layoutMode == 1) {
                SpacingDecoration spacing = new SpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(spacing);
            }
            recyclerView.setAdapter(adapter);
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the answer to the storage request made in onContextItemSelected. For code 2, a grant
     * retries setWallpaper with the cached pendingItemId, while a denial, or a cancelled request
     * that arrives with empty arrays, does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, retry setting the wallpaper.
                    setWallpaper(pendingItemId);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail for each entry of the photo_index_files array, which is separate from
     * the photo_files array used for wallpaper and sharing; the same position indexes both arrays.
     * Its field initializers read resources from the enclosing activity when the adapter is
     * constructed.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private Context context;
        private ImageLoader imageLoader = null;
        int photoFilesArrayId = R.array.Gallery131926_photo_index_files;
        Resources resources = getResources();
        String photoFiles[] = resources.getStringArray(photoFilesArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Builds the asset path for this position, tags the view with it and asks ImageLoader
            // for the drawable. A drawable returned at once is shown and the tag is cleared;
            // otherwise the view keeps the tag, and PhotoTagCallback, built with the same view and
            // path, is what the loader was handed.
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (null == thumbHolder) return;
            // Views without a thumbnail ImageView are left unbound.
            if(null == thumbHolder.thumbnail) return;

            // async load the image.
            final String currentImageAsset = "Gallery131926/gallery_757005_712252_131926/" + photoFiles[position];

            PhotoTagCallback imageTask = new PhotoTagCallback(thumbHolder.thumbnail,currentImageAsset);

            thumbHolder.thumbnail.setTag(currentImageAsset);
            BitmapDrawable image = imageLoader.loadDrawable(currentImageAsset, imageTask);
            if (image != null) {
                thumbHolder.thumbnail.setImageDrawable(image);
                thumbHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // Inflated against group without attaching it, since RecyclerView attaches the view
            // itself.
            View itemView = LayoutInflater.from(group.getContext())
                    .inflate(R.layout.index_grid_entry, group, false);

            ThumbnailHolder viewHolder = new ThumbnailHolder(itemView);
            return viewHolder;
        }

        /**
         * Holds the sized thumbnail ImageView and handles taps and long presses on its cell.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                // With both wallpaper and sharing off, no context menu is registered, so a long
                // press shows nothing.
                if (wallpaperSupported || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(null != thumbnail)
                {
                    // Square layout params that use the thumbnailSize computed in onCreate.
                    LinearLayout.LayoutParams layerParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layerParams);
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition can be -1 (NO_POSITION) during a layout pass; that value is
                // passed on unchanged as index_position.
                int itemPosition = getAdapterPosition();
                try {
                    // The detail activity is looked up by name at run time; if the class cannot be
                    // loaded, the tap is ignored.
                    Class cls = Class.forName("com.mivorio.dev712252.app757005.Gallery131926_Content");
                    Intent intent = new Intent(Gallery131926.this, cls);
                    // CLEAR_TOP reuses an existing instance of the detail screen in the task,
                    // closing the screens above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", itemPosition);
                    ActivityLauncher.launch(Gallery131926.this, intent);
                } catch (ClassNotFoundException e) {
                    // unable to load Content Activity, skip click handling
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item id carries the adapter position, which onContextItemSelected reads
                // back as the photo index; group ids 1 and 3 select wallpaper and share.
                int itemPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    /**
     * Shows a success toast for the first ACTION_WALLPAPER_CHANGED broadcast after a direct set,
     * then clears wallpaperPending so later changes stay silent until the next direct set.
     * Wallpapers set through the attach-data chooser do not raise the flag, so they show no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
