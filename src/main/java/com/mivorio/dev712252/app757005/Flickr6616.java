/*
 * Shows an RSS photo feed whose URL and title come from string resources, by filling in the hooks
 * of RSSActivityBase. Feed items open RSSPhotoContentActivity, and openIntent adds photo options
 * to the intent passed to it. A pull-to-refresh gesture calls refreshFeed(true), and the base
 * class's onRefreshStart and onRefreshEnd callbacks turn the spinner on and off. Items are bound
 * by a single PhotoItemBindingUtils that is created on first use and shared by every instance.
 */
package com.mivorio.dev712252.app757005;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Flickr6616 extends RSSActivityBase {

    /**
     * Null when the layout has no swipe_container; both refresh callbacks check for that before
     * touching it.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so one binder created by the first getItemBindingUtils call serves every instance of
     * this activity.
     */
    private static PhotoItemBindingUtils itemBindingUtils;
    private static MivorioActivity.ParentChecker materialChecker = new MivorioActivity.ParentChecker();

    private final int spanCount2 = 3;
    private final boolean showDates = true;
    private final boolean showDescription = true;
    private final boolean showThumbnails = true;
    private boolean enableDownload = true;
    private boolean enableWallpaper = true;
    private com.android.volley.RequestQueue requestQueue = null;
	
	@Override
	protected final int getViewMode() {
		return RSSActivityBase.ItemAction.DETAIL;
	}

	@Override
	protected final void openIntent(Intent intent) {
			// The wallpaper and download extras are always true, and PHOTO_TEXT takes
			// showDescription, which is true.
			intent.putExtra("PHOTO_WALLPAPER", true);
			intent.putExtra("PHOTO_DOWNLOAD", true);
			intent.putExtra("PHOTO_TEXT", showDescription);
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr6616_rss_feed_url);
	}

	@Override
	protected final EntryListAdapter createAdapter() {
			return new EntryListAdapter(this, this, this, "16:9");
	}

	@Override
	protected final String getAnalyticsType() {
		return "RSS Photo Feed";
	}

	@Override
	protected final String getAnalyticsTitle() {
		return getString(R.string.Flickr6616_activity_title);
	}

	@Override
	protected final void onRefreshEnd() {
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	protected final void onRefreshStart() {
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(true);
		}
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if(itemBindingUtils == null) {
			itemBindingUtils = new PhotoItemBindingUtils();
		}
		return itemBindingUtils;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// The list of possible parent activities comes from an array resource rather than from
		// code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final Class<?> getDetailActivityClass() {
		return RSSPhotoContentActivity.class;
	}
	
	@Override
	protected final Intent getUpIntent() {
		Intent upIntent = new Intent(this, Flickr6616.class);

		// With CLEAR_TOP, an existing instance of this activity is brought forward and the
		// activities above it are finished, instead of a new copy being stacked.
		upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		upIntent.putExtra("HomeAsUp", true);

		return upIntent;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared static checker, passing this activity and the key "material".
		return materialChecker.isParentReachable(this, "material");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Flickr6616_activity_title);
		
		// Looked up after super.onCreate, which lets the base class set the layout through
		// setContentView() first.
		swipeRefresh = findViewById(R.id.swipe_container);
		if(swipeRefresh != null) {
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh() {			
					// Starts a feed reload through the base class, which then drives the spinner
					// through onRefreshStart and onRefreshEnd.
					Flickr6616.this.refreshFeed(true);
				}
			});	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
	}

	@Override
	protected void setContentView() {
		// Picks the photo feed layout, which is the one that holds swipe_container.
		setContentView(R.layout.photo_feed_main);
	}	
}
