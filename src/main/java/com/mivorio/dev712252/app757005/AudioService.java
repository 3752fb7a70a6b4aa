/*
 * A namespace for the PlaybackState enum, which defines only Paused.
 */
package com.mivorio.dev712252.app757005;

/**
 * The audio player's states as its broadcasts name them.
 */
public final class AudioService {
	private AudioService() {}

	public enum PlaybackState {
		Paused
	}
}
