package com.mivorio.dev712252.app757005;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Collection of utilities to track analytics events.
 */
public final class Analytics
{

	/**
	 * Track a page view event.
	 * 
	 * @param activityType a text designation indicating the type of activity with which this page
	 * is associated. Can be a null or empty string.
	 */
	public static void trackPageView(final String activityType)
	{
		// Nothing is recorded, and no map is built, unless a.a() returns true.
		if(a.a())
		{
			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("package_name", "com.mivorio.dev712252.app757005");
			// Null and empty activity types are left out rather than sent as a blank value.
			if(activityType != null && ! activityType.equals("")) {
				parameters.put("activity_type", activityType);
			}
			a.a("page_view", parameters);
		}
	}
	
	public static boolean isAnalyticsEnabled()
	{
		return a.a();
	}
	
	public static void endSession() {
		// a.b() is only called when the same check passes.
		if(a.a()) {
			a.b();
		}
	}
	
	public static void trackBannerAd()
	{
		if(a.a()) {
			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("package_name", "com.mivorio.dev712252.app757005");
			a.a("banner_ad", parameters);
		}
	}
	
}
