/*
 * Stand-in for the Flurry analytics agent (com.flurry.android), which no registry serves: the
 * members the app calls, under the names it calls them by. It sends nothing anywhere; it logs
 * each event under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class a {
	static final String TAG = "FlurryAgent";
	private static boolean started;

	private a() {}

	/**
	 * Starts the agent and its session, then tells the listener that the session has started.
	 */
	public static void a(Context context, b listener) {
		started = true;
		Log.i(TAG, "session start: " + context.getPackageName());
		if (listener != null) {
			listener.a();
		}
	}

	/**
	 * Whether the agent has been started, so that events are recorded.
	 */
	public static boolean a() {
		return started;
	}

	/**
	 * Logs an event with its parameters.
	 */
	public static void a(String event, Map<String, String> parameters) {
		Log.i(TAG, "event " + event + " " + parameters);
	}

	/**
	 * Logs the origin (a name and its value) of the events that follow.
	 */
	public static void a(String name, String value) {
		Log.i(TAG, "origin " + name + "=" + value);
	}

	/**
	 * Ends the current session.
	 */
	public static void b() {
		Log.i(TAG, "session end");
	}
}
