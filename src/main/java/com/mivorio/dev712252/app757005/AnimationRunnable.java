package com.mivorio.dev712252.app757005;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * A Runnable that starts an animation on a view. The view is held through a weak reference so
 * this runnable does not keep it alive, and the animation is skipped when the view is gone.
 */
final class AnimationRunnable implements Runnable
{

	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationRunnable(final View view, final Animation animation)
	{
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	@Override
	public final void run()
	{
		// The view may be collected before this runs; get() then returns null and nothing starts.
		final View view = this.viewRef.get();
		final Animation anim = this.animation;
		if(view != null && anim != null)
		{
			// GONE views are skipped, while INVISIBLE ones still get the animation.
			if(view.getVisibility() != View.GONE)
			{
				view.startAnimation(anim);
			}
		}

	}

}
