/*
 * Stores the application context in a static field when the process starts and then calls a.a with
 * this application and a new AppLaunchCallback.
 */
package com.mivorio.dev712252.app757005;

import android.app.Application;
import android.content.Context;

import com.flurry.android.a;

public class MivorioApplication extends Application {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns null until this line has run.
		appContext = getApplicationContext();
		// The agent calls AppLaunchCallback once its session starts, recording the launch.
		a.a(this, new AppLaunchCallback());
	}
}
