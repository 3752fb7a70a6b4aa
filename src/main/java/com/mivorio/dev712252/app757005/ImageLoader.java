/*
 * A process-wide loader. loadDrawable answers from the LRU cache when it can. On a miss it queues
 * the decode on one background thread, then posts to the main thread, which stores the result and
 * calls the callback. With a single thread, loads run one at a time in request order. Two requests
 * for the same uncached path both decode, and the later put replaces the earlier one.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps from the app's assets on a background thread and keeps them in a memory cache.
 */
public final class ImageLoader {

    /**
     * Told on the main thread when an image that was not cached has been loaded.
     */
    public interface Callback {
        void onImageLoaded(BitmapDrawable drawable);
    }

    /**
     * Created lazily under the lock of getInstance.
     */
    private static ImageLoader instance;

    private final Context context;
    /**
     * A single worker thread, so decodes never run in parallel.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Sized in bytes: an eighth of the memory the VM may use.
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        // The application context is kept, so the singleton never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting to load it; the callback
     * then gets the drawable (null if the asset could not be decoded).
     */
    public BitmapDrawable loadDrawable(final String assetPath, final Callback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A missing asset raises IOException, which is printed; undecodable data makes
                    // decodeStream return null. Either way the callback gets null and nothing is
                    // cached, so the next call tries again.
                    InputStream in = context.getAssets().open(assetPath);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final BitmapDrawable drawable = bitmap != null ?
                        new BitmapDrawable(context.getResources(), bitmap) : null;
                // The result is posted to the main thread, so the cache is written and the
                // callback runs there and may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            cache.put(assetPath, drawable);
                        }
                        callback.onImageLoaded(drawable);
                    }
                });
            }
        });
        // null tells the caller the image will arrive through the callback.
        return null;
    }
}
