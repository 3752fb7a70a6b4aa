/*
 * Base activity that applies a theme before the view exists, lets the subclass set its layout,
 * then shows or hides the action bar and decides on Up. Its lifecycle hooks record a page view on
 * start and end the analytics session on stop. Subclasses customise by overriding the boolean and
 * id hooks; isReachable compares the simple class name with the names the screen returns from
 * getParentClassNamesArray. A single ItemBindingUtils is shared by all activities through a static
 * field.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: theme and layout, the action bar as toolbar with its title and Up, the
 * toolbar colours, and a page view for analytics.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Static, so every activity in the process gets the same instance; created on first use in
	 * getItemBindingUtils.
	 */
	private static ItemBindingUtils itemBindingUtils;

	/**
	 * Sets the screen's layout with setContentView(int).
	 */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A theme handed on by the screen that started this one, e.g. the feed list's.
		final int themeId = getIntent().getIntExtra("ThemeResourceId", 0);
		// getIntExtra returns the default 0 when the extra is absent, so 0 means keep the manifest
		// theme.
		if (themeId != 0) {
			setTheme(themeId);
		}
		if (isDetailActivity()) {
			// force true lets the detail style override attributes the chosen theme already set.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		// Theme work comes before super.onCreate and setContentView, so the layout inflates with
		// the final theme.
		super.onCreate(savedInstanceState);
		setContentView();

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				// Up is shown only when isParentReachable says so; the base answer is false.
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen counts as a new page view; the base
		// type is null.
		Analytics.trackPageView(getActivityTypeForAnalytics());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session on every stop, including when another screen of the app covers this
		// one.
		Analytics.endSession();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up leaves this screen for the one it was opened from.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int resId) {
		setToolbarTitle(getString(resId));
	}

	protected void setToolbarTitle(String title) {
		// Sets the activity title too, which getActivityTitleForAnalytics reads.
		setTitle(title);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return null;
	}

	/**
	 * The class names listed by the parent screen; this screen is reachable from the parent when
	 * its own class is among them.
	 */
	public String[] getParentClassNamesArray() {
		// An empty array makes isReachable false for any screen that does not override this.
		return new String[0];
	}

	protected boolean isParentReachable() {
		return isReachable(this, "material");
	}

	/**
	 * Whether this screen colours the status bar itself.
	 */
	protected boolean getHandleCustomWindowColor() {
		// When false, onToolbarColorsFromTheme leaves the status bar colour alone.
		return false;
	}

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected void onToolbarColorsReady(int primaryColor, int secondaryColor) {
	}

	/**
	 * Hands on the theme's primary and dark primary colours as the toolbar colours.
	 */
	protected void onToolbarColorsFromTheme() {
		// Colours come from the current theme, so they reflect any theme set in onCreate.
		final int primary = ThemeUtils.resolveAttrColor(this, R.attr.colorPrimary);
		final int secondary = ThemeUtils.resolveAttrColor(this, R.attr.colorPrimaryDark);
		if (getHandleCustomWindowColor()) {
			getWindow().setStatusBarColor(secondary);
		}
		// Subclasses get both colours here whether or not the status bar was changed.
		onToolbarColorsReady(primary, secondary);
	}

	protected boolean usingToolbarColorsFromTheme() {
		return true;
	}

	/**
	 * Colours taken from a background image; no screen of this app has one.
	 */
	protected boolean isAutomaticBackgroundColorEnabled(Context context) {
		return false;
	}

	public ItemBindingUtils getItemBindingUtils() {
		// Created lazily; every later call returns the same object.
		if (itemBindingUtils == null) {
			itemBindingUtils = new ItemBindingUtils();
		}
		return itemBindingUtils;
	}

	/**
	 * The check behind every isParentReachable: the parent lists this screen's class. Callers
	 * name the toolbar style, "material" throughout.
	 */
	static boolean isReachable(Activity activity, String style) {
		// Any activity that is not a MivorioActivity is never reachable.
		if (activity instanceof MivorioActivity) {
			// Simple name without package: a screen returning {"RSSPhotoContentActivity"} matches
			// only that class name.
			final String name = activity.getClass().getSimpleName();
			for (String parentClass : ((MivorioActivity) activity).getParentClassNamesArray()) {
				if (name.equals(parentClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Instance wrappers over the static check; both methods give the same answer.
	 */
	public static class ParentChecker {
		public boolean isReachable(Activity activity, String style) {
			return MivorioActivity.isReachable(activity, style);
		}

		public boolean isParentReachable(Activity activity, String style) {
			return MivorioActivity.isReachable(activity, style);
		}
	}

	public static class ThemeHelper {
		public boolean hasTheme(Activity activity, String style) {
			// Answers with the same reachability check as ParentChecker.
			return MivorioActivity.isReachable(activity, style);
		}
	}
}
