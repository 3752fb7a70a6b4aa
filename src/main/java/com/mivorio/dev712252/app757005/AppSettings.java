/*
 * Keeps a single AppSettings, created by the JVM when InstanceHolder is first initialized.
 */
package com.mivorio.dev712252.app757005;

public final class AppSettings
{
	private AppSettings() {}

	static final class InstanceHolder
	{
		public static final AppSettings instance = new AppSettings();
	}
}
