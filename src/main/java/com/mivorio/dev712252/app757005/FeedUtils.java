package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class FeedUtils {
	private FeedUtils() {}

	/**
	 * The label of the feed's screen as given in the manifest, else the app's name.
	 */
	public static int getDefaultFeedTitleId(Context context) {
		if (context instanceof Activity) {
			try {
				final int labelRes = context.getPackageManager()
						.getActivityInfo(((Activity) context).getComponentName(), 0).labelRes;
				if (labelRes != 0) {
					return labelRes;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// fall back to the app's name
			}
		}
		return context.getApplicationInfo().labelRes;
	}

	public static String getFeedTitle(Context context, int titleId) {
		return context.getString(titleId);
	}

	/**
	 * The theme the screen runs with.
	 */
	public static int getThemeId(Context context) {
		if (context instanceof Activity) {
			try {
				return context.getPackageManager()
						.getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
				// fall back to the app's theme
			}
		}
		return context.getApplicationInfo().theme;
	}
}
