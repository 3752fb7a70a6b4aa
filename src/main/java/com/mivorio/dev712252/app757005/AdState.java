/*
 * Int codes for the moment an interstitial's pending action runs, returned by getAdState; 0 lies
 * outside these codes and means none.
 */
package com.mivorio.dev712252.app757005;

/**
 * When an interstitial's pending action runs; 0 means none of these.
 */
public final class AdState {
	private AdState() {}

	public static final int BEFORE = 1;
	public static final int AFTER_SHOW = 2;
	public static final int ON_CLOSE = 3;
	public static final int ON_CLOSE_OR_SKIP = 4;
}
