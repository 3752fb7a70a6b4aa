package com.mivorio.dev712252.app757005;

import com.flurry.android.a;
import com.flurry.android.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the app launch event together with the package name.
 */
final class AppLaunchCallback implements b
{
	
	@Override
	public final void a()
	{
		// The package name is sent on its own first, then again inside the app_launch parameters.
		a.a("package_name", "com.mivorio.dev712252.app757005");

		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("package_name", "com.mivorio.dev712252.app757005");
		a.a("app_launch", parameters);
	}

}
