/*
 * The shared instance that ActivityLauncher uses. loadAd does nothing, and isLoaded, isReady and
 * canShowOn all answer false with ad state 0, so the base class never has an ad to show.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;

/**
 * The interstitial of this build: ads are disabled like the banner handlers, so no ad is ever
 * loaded or ready, and every pending action runs at once.
 */
public final class DisabledInterstitialHelper extends InterstitialHelperBase {
	static final DisabledInterstitialHelper instance = new DisabledInterstitialHelper();

	@Override
	protected void loadAd() {
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected boolean canShowOn(Activity activity) {
		return false;
	}

	@Override
	protected int getAdState() {
		return 0;
	}

	@Override
	protected boolean isReady() {
		return false;
	}
}
