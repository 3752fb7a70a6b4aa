/*
 * Reads the current screen's manifest entry to pick its title and theme, falling back to the
 * application's values when the context is not an Activity or the lookup fails.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class FeedUtils {
	private FeedUtils() {}

	/**
	 * The manifest entry of the screen, or null when the context is not one.
	 */
	private static ActivityInfo activityInfo(Context context) {
		if (context instanceof Activity) {
			try {
				return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// not in the manifest
			}
		}
		return null;
	}

	/**
	 * The label of the feed's screen as given in the manifest, else the app's name.
	 */
	public static int getDefaultFeedTitleId(Context context) {
		final ActivityInfo info = activityInfo(context);
		// A labelRes of 0 means the screen has no label resource, so the application's label id is
		// used instead.
		return info != null && info.labelRes != 0 ? info.labelRes : context.getApplicationInfo().labelRes;
	}

	public static String getFeedTitle(Context context, int titleId) {
		// titleId must be a string resource; getString throws for an unknown id.
		return context.getString(titleId);
	}

	/**
	 * The theme the screen runs with.
	 */
	public static int getThemeId(Context context) {
		final ActivityInfo info = activityInfo(context);
		// getThemeResource already returns the application's theme when the screen sets none.
		return info != null ? info.getThemeResource() : context.getApplicationInfo().theme;
	}
}
