/*
 * Tries the handlers in array order, and the first whose canAttachAd says yes makes the layout
 * visible and counts a banner for analytics. When none does, the layout is set to GONE.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Puts a banner into a screen's ad layout through the first ad handler that can attach one. Every
 * handler of this build is disabled, so the layouts stay empty and hidden.
 */
public final class AdHelper {
	private AdHelper() {}

	/**
	 * Passed to canAttachAd as adTypeFlags to ask for a banner.
	 */
	private static final int BANNER = 1;

	private static final AdHandler[] handlers = {
			new DisabledAdHandler(), new InactiveAdHandler(), new NoOpAdHandler(), new StubAdHandler()
	};

	public static void attachBanner(Activity activity, LinearLayout adLayout) {
		attachBanner(activity, adLayout, AdConfig.AdIds.bannerId, false);
	}

	public static void attachBanner(Activity activity, LinearLayout adLayout, String adId, boolean suppressAdMob) {
		// Screens without an ad area pass null and get nothing.
		if (adLayout == null) {
			return;
		}
		for (AdHandler handler : handlers) {
			if (handler.canAttachAd(activity, adLayout, BANNER)) {
				adLayout.setVisibility(View.VISIBLE);
				Analytics.trackBannerAd();
				return;
			}
		}
		// GONE rather than INVISIBLE, so the empty layout takes no space.
		adLayout.setVisibility(View.GONE);
	}

	/**
	 * loadAd and loadBannerAd are aliases of the two attachBanner forms.
	 */
	public static void loadAd(Activity activity, LinearLayout adLayout) {
		attachBanner(activity, adLayout);
	}

	public static void loadBannerAd(Activity activity, LinearLayout adLayout, String adId) {
		attachBanner(activity, adLayout, adId, false);
	}

	/**
	 * Called once an interstitial's turn is over, shown or not.
	 */
	public static void onInterstitialHandled() {
	}
}
