/*
 * Keeps one mutable static colour shared by the whole process.
 */
package com.mivorio.dev712252.app757005;

/**
 * Colours that replace the theme's; 0 leaves the theme's colour.
 */
public final class ThemeColors {
	private ThemeColors() {}

	public static int overrideColor = 0;
}
