/*
 * Static helper that reads attribute values from a context's theme.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
	private ThemeUtils() {}

	/**
	 * The colour that a theme attribute such as colorPrimary holds in the context's theme.
	 */
	public static int resolveAttrColor(Context context, int attr) {
		final TypedValue value = new TypedValue();
		// Passing true follows references to the final value, so data holds the colour itself and
		// not a resource id.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}
