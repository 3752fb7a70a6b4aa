/*
 * Sends every screen start through the shared interstitial helper, wrapping the start in an
 * ActivityStarter for the helper to run; launch and start follow the same path.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the interstitial, which runs the start once its ad is done or at once
 * when no ad is ready.
 */
public final class ActivityLauncher {
	private ActivityLauncher() {}

	public static void start(Activity activity, Intent intent) {
		DisabledInterstitialHelper.instance.showAd(new ActivityStarter(activity, intent));
	}

	public static void launch(Activity activity, Intent intent) {
		start(activity, intent);
	}
}
