/*
 * Overrides four AdHandler methods so that, whatever activity, layout or flags are passed, no ad
 * is ever enabled, shown or attached, and the ad state is always 0.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdHandler extends AdHandler
{

	@Override
	protected final boolean isAdEnabled()
	{
		return false;
	}

	@Override
	protected final boolean canShowAd(final Activity activity,
		final View adLayout)
	{
		return false;
	}

	@Override
	public final boolean canAttachAd(final Activity activity,
		final ViewGroup adLayout, final int adTypeFlags)
	{
		return false;
	}

	@Override
	protected final int getAdState()
	{
		return 0;
	}

}
