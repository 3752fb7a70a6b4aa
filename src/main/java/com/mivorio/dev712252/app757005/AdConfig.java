/*
 * Holds the ad unit ids that the banner helper reads; bannerId can be reassigned, while CONTENT is
 * fixed.
 */
package com.mivorio.dev712252.app757005;

public final class AdConfig {
	private AdConfig() {}

	/**
	 * Banner unit ids; empty, as this build shows no ads.
	 */
	public static final class AdIds {
		/**
		 * The short form of AdHelper.attachBanner passes this value.
		 */
		public static String bannerId = "";
		public static final String CONTENT = "";
	}
}
