/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 class that the SDK 35
 * android-all jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in its method
 * signatures, so WallpaperManager cannot load without it. No member of it is called.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
