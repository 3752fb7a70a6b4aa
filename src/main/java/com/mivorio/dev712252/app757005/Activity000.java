/*
 * Shows the home list from the titles array and maps a tapped position to the class name at the
 * same index of the classes array, so the two arrays must stay in step. The name is resolved
 * inside the app's package. Activities start through ActivityLauncher, Market232484 runs its own
 * intent, and any other class does nothing.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the entries of R.array.activity_000_classes. A tap opens the entry's
 * screen, or runs the store link for Market232484.
 */
public class Activity000 extends MivorioActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_000);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Menu";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.app_name);
		final ListView list = findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.activity_000_titles)));
		list.setOnItemClickListener(this);
		AdHelper.attachBanner(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position indexes the classes array; for example, the entry "Activity001"
		// becomes the app package plus ".Activity001".
		final String name = getResources().getStringArray(R.array.activity_000_classes)[position];
		try {
			final Class<?> cls = Class.forName(getPackageName() + "." + name);
			if (Activity.class.isAssignableFrom(cls)) {
				ActivityLauncher.launch(this, new Intent(this, cls));
			} else if (cls == Market232484.class) {
				new Market232484().runIntent(this);
			}
		} catch (ClassNotFoundException e) {
			// an entry without a class opens nothing
		}
	}
}
