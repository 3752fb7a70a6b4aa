/*
 * The contract for one ad network. AdHelper asks canAttachAd of each handler in turn, with a flags
 * value naming the ad kind; the protected checks and the state code are left to subclasses.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network's banner: whether it is on, and whether it may show in a given layout.
 */
public abstract class AdHandler {
	protected abstract boolean isAdEnabled();

	protected abstract boolean canShowAd(Activity activity, View adLayout);

	public abstract boolean canAttachAd(Activity activity, ViewGroup adLayout, int adTypeFlags);

	/**
	 * One of the AdState values, or 0 for none.
	 */
	protected abstract int getAdState();
}
