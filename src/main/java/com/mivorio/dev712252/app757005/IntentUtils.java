/*
 * Answers the wallpaper code's questions from constants or the SDK level, and sends both of its
 * launch methods to one private helper that opens the system picker.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How this build sets a wallpaper: through an ACTION_ATTACH_DATA chooser, else straight through
 * WallpaperManager. The fallbacks to the system's wallpaper picker are off.
 */
public final class IntentUtils {
	private IntentUtils() {}

	public static boolean prefersAttachData() {
		return false;
	}

	public static boolean supportsAttachData() {
		// Eclair is API level 5, so this is true on any device at that level or above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean hasWallpaperFallback() {
		return false;
	}

	public static void showWallpaperFallback(Activity activity) {
		// Opens the same picker as openExternalWallpaperHandler, even though hasWallpaperFallback
		// answers false.
		openWallpaperPicker(activity);
	}

	public static boolean hasExternalWallpaperHandler() {
		return false;
	}

	public static void openExternalWallpaperHandler(Activity activity) {
		openWallpaperPicker(activity);
	}

	private static void openWallpaperPicker(Activity activity) {
		// A null title leaves the chooser with the platform's default heading.
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
	}
}
