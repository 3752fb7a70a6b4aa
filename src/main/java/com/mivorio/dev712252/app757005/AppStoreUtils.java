/*
 * Reports which store the build targets and opens store links, falling back to a web URL when no
 * store app answers.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app store this build is for, and opening its links.
 */
public final class AppStoreUtils {
	private AppStoreUtils() {}

	/**
	 * The store this build is for: Google Play, unless set otherwise.
	 */
	static boolean amazonStore = false;

	public static boolean isAmazonStore() {
		return amazonStore;
	}

	/**
	 * The Amazon app id (ASIN) a store link names as its asin parameter, or "" when it has none.
	 */
	public static String getAmazonAppId(String marketLink) {
		final String asin = Uri.parse("market://" + marketLink).getQueryParameter("asin");
		return asin != null ? asin : "";
	}

	public static boolean isAlternateStore() {
		return false;
	}

	public static String getAlternateStoreLink(Context context, String marketLink) {
		return "";
	}

	/**
	 * Opens the store app's link, or the web page when no store app answers it.
	 */
	public static void openMarketLink(Context context, String marketUri, String webUrl) {
		try {
			// startActivity throws ActivityNotFoundException when nothing resolves the intent, and
			// that exception triggers the web fallback; any other exception propagates.
			openUrl(context, marketUri);
		} catch (ActivityNotFoundException e) {
			openUrl(context, webUrl);
		}
	}

	public static void openUrl(Context context, String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an Activity has no task of its own, so the new screen needs
		// NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isWallpaperDisabled() {
		return false;
	}

	public static boolean isWallpaperRestricted() {
		return false;
	}
}
