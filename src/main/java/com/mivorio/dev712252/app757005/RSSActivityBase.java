/*
 * Shows one feed's entries as a thumbnail grid and keeps that feed fresh in the background. In
 * onCreate the subclass supplies the feed URL, and refreshFeed(false) finds the channel row and
 * sets channelId. A CursorLoader then lists that channel's entries into the adapter. refreshFeed
 * decides whether RssService must fetch the feed, registers RSSResponseReceiver for the processed
 * broadcast and clears the channel's last_update. The receiver stops the refresh indicator and
 * writes a fresh last_update when a matching broadcast reports completion. Taps open the detail
 * activity or the link itself, long presses share the link, and onPause tears down both receivers
 * and the service.
 */
package com.mivorio.dev712252.app757005;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioActivity
        implements LoaderManager.LoaderCallbacks, EntryListAdapter.EntryClickListener, EntryListAdapter.EntryLongClickListener {
	
	/**
	 * This screen's feed URL. Both receivers compare broadcast URLs against this value.
	 */
	private String feedUrl = null;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	protected EntryListAdapter adapter;
	private RSSResponseReceiver responseReceiver;
	private RSSStartReceiver startReceiver;
	private MenuItem refreshItem;
	/**
	 * Set when startRefreshAnimation runs before the options menu exists; onCreateOptionsMenu
	 * reads it to expand the refresh item once refreshItem is known.
	 */
	private boolean refreshPending;
	/**
	 * The values getViewMode may return; onEntryClick switches on them, and any other value opens
	 * nothing.
	 */
	public static final class ItemAction {
		public static final int DETAIL = 1;
		public static final int IN_APP = 2;
		public static final int EXTERNAL = 3;
		private static final int[] VALUES = {DETAIL, IN_APP, EXTERNAL};
		
		/**
		 * Returns a copy, so callers cannot alter the shared VALUES array.
		 */
		public static int[] values() {
			return VALUES.clone();
		}
		
		protected ItemAction() {
			
		}
	}
	
	/**
	 * -1 means no title id is set yet; onCreate then replaces it with FeedUtils' default, and
	 * onEntryClick turns it into a title string for the detail screen.
	 */
	int feedTitleId = -1;
	/**
	 * Stays -1 until refreshFeed finds the channel row for feedUrl. The entry query, the detail
	 * intent extras and both last_update writes use it.
	 */
	private long channelId = -1;
	private int pendingPosition = 0;
	private int pendingCount = 0;
	/**
	 * Both are filled by the first global layout pass in onCreate and are 0 before then.
	 */
	int spanCount = 0;
	int columnWidth = 0;

	/**
	 * The null check stops a second registration when onCreate and the following onResume both
	 * call this; onPause unregisters it and resets the field to null.
	 */
	private void registerStartReceiver() {
		if(startReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev712252.app757005.intent.action.FEED_STARTING");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        startReceiver = new RSSStartReceiver();
	        registerReceiver(startReceiver, filter);
		}
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected boolean isDetailActivity() {
            return false;
    }

    protected abstract String getAnalyticsTitle();
    protected abstract String getAnalyticsType();
    
    @Override
    protected String getActivityTitleForAnalytics() {
    	return getAnalyticsTitle();
    }
    @Override
    protected String getActivityTypeForAnalytics() {
    	return getAnalyticsType();
    }
    
	@Override
	protected boolean isToolbarEnabled() {
	    return true;
	}
	
	@Override
	protected void onToolbarColorsReady(int primaryColor, int secondaryColor) {
		if(adapter != null) {
			adapter.setAccentColor(primaryColor);
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    recyclerView = findViewById(R.id.recycler);
	    recyclerView.setHasFixedSize(true);

		// Three columns is only a placeholder; the layout listener below replaces the span count
		// once the real width is known.
		layoutManager = new GridLayoutManager(this, 3);
	    recyclerView.setLayoutManager(layoutManager);

	    // The adapter is not attached here; it is set on the RecyclerView only after its thumbnail
	    // size has been computed.
	    adapter = createAdapter();

		if(recyclerView != null) {
			ViewTreeObserver vto = recyclerView.getViewTreeObserver();
			// Width is only known after layout, so the column size is computed in the first global
			// layout callback.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if(recyclerView != null) {						
						final float scale = getResources().getDisplayMetrics().density;
						// Converts 3dp to pixels, rounded, then doubles it for both sides: at
						// density 2.0 this gives (int) 6.5 = 6, then 12.
						int paddingPixels = (int) (3 * scale + 0.5f);
						paddingPixels *= 2;
						
						int contentWidth = recyclerView.getWidth();
						contentWidth -= paddingPixels;
						
						// In landscape the column is also capped by a third of the screen height.
						// With a 1920x1080 screen and 12px padding: contentWidth 1908, min(636,
						// 356) = 356.
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
							// Landscape
							WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
							Display display = windowManager.getDefaultDisplay();
							int screenHeight = display.getHeight();
							columnWidth = Math.min(contentWidth/3, (screenHeight-paddingPixels)/3);
						} else {
							// Portrait
							columnWidth = Math.min(contentWidth/3, contentWidth/3);
						}
						
						// Rounds to the nearest whole column count. Continuing the landscape case,
						// 1908/356 = 5 and diff = 5.36, so spanCount stays 5; a diff of 5.6 would
						// make it 6.
						spanCount = contentWidth / columnWidth;
						double diff = (double) contentWidth / (double) columnWidth;
						if(spanCount+0.5 < diff) {
							spanCount++;
						}
						// The final width divides the full width, padding included, so the columns
						// fill the row: 1920/5 = 384 pixels each, used for square thumbnails.
						columnWidth = recyclerView.getWidth() / spanCount;

						if(adapter != null) {
							adapter.setThumbSize(columnWidth, columnWidth);
						}
						
						ViewTreeObserver obs = recyclerView.getViewTreeObserver();
						// Removing the listener makes this run once; later layouts keep the first
						// span count and thumbnail size.
						obs.removeGlobalOnLayoutListener(this);
						
						((GridLayoutManager)layoutManager).setSpanCount(spanCount);

						if(adapter != null) {
							// Attaching the adapter only now means items are first bound with the
							// computed thumbnail size.
							recyclerView.setAdapter(adapter);
						}
					}
				}
			});
		}
		
		recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
		
		if(!isAutomaticBackgroundColorEnabled(this) || usingToolbarColorsFromTheme()) {
			onToolbarColorsFromTheme();
		}

	    feedUrl = getFeedUrl();
	    if(feedTitleId == -1) {
	    	feedTitleId = FeedUtils.getDefaultFeedTitleId(this);
	    }

	    registerStartReceiver();

	    // Must run before initLoader, because refreshFeed is what sets channelId and
	    // onCreateLoader filters on it.
	    refreshFeed(false);
	    
	    // onLoadFinished matches on the same ID_FEED_LOADER.
	    if(feedUrl != null && !feedUrl.equals("")) {
	    	LoaderManager loaderManager = getSupportLoaderManager();
	        loaderManager.initLoader(ID_FEED_LOADER, null, this);
	    }    

	    AdHelper.attachBanner(this, findViewById(R.id.contentAdLayout));
	}

	protected abstract EntryListAdapter createAdapter();

	protected abstract String getFeedUrl();
	
	protected abstract void openIntent(Intent intent);

	protected abstract Class<?> getDetailActivityClass();
	
	protected abstract Intent getUpIntent();
	
	protected abstract int getViewMode();

	private static final int ID_FEED_LOADER = 1;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] entryProjection = {
				"_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb",
        };
        String selection = "channel_id = ?";
        String channelIdStr = Long.toString(channelId);
        String[] selectionArgs = {channelIdStr};
        return new CursorLoader(this, RssFeedContract.EntriesContract.contentUri,
                entryProjection, selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so refresh broadcasts can expand or collapse this item later. A refresh that
		// started before the menu existed is applied here.
		refreshItem = menu.findItem(R.id.refresh);
		if(refreshPending) {
			startRefreshAnimation();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	Cursor cursor = (Cursor) data;
    	switch(loader.getId()) {
    	case ID_FEED_LOADER:
        	adapter.swapCursor(cursor);
		}
    }

	@Override
    public void onLoaderReset(Loader loader) {
    	adapter.swapCursor(null);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
            case R.id.refresh:
            	// Interactive refresh skips the five-minute freshness check, but still does
            	// nothing while an earlier refresh's receiver is registered.
            	refreshFeed(true);
                return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// Unregisters both receivers and stops RssService, so no refresh runs while the screen is
		// paused. Because refreshFeed cleared last_update when it began, an unfinished refresh is
		// retried by onResume.
		super.onPause();

		if(startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}

		unregisterResponseReceiver();
		stopRefreshAnimation();
		
		Intent rssServiceIntent = new Intent(this, RssService.class);
		stopService(rssServiceIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStartReceiver();
		refreshFeed(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public final void onEntryClick(Cursor cursor, int position) {
		if(position >= 0) {
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			Intent intent = null;

			switch(getViewMode()) {
				case ItemAction.DETAIL:
					// DETAIL and IN_APP build the same intent and differ only in
					// ARG_OPEN_LINK_IN_APP. Both pass position and channelId so the detail pager
					// can open on the tapped entry.
					intent = new Intent(this, getDetailActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(RSSContentActivity.ARG_OPEN_LINK_IN_APP, false);
					intent.putExtra(RSSContentActivity.ARG_POSITION, position);
					intent.putExtra(RSSContentActivity.ARG_CHANNELID, channelId);
					intent.putExtra(RSSContentActivity.ARG_FEED_LIST_ACTIVITY_TITLE, FeedUtils.getFeedTitle(this, feedTitleId));
					intent.putExtra(RSSContentActivity.ARG_SUPPRESS_ADMOB, false);
					intent.putExtra(RSSContentActivity.ARG_SUPPRESS_ADS, false);
					intent.putExtra(RSSContentActivity.ARG_UP_INTENT, getUpIntent());
					intent.putExtra(RSSContentActivity.ARG_ONLY_SHOW_ITEMS_IN_FEED, false);
					intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Flickr6616);
					break;
				case ItemAction.IN_APP:
					intent = new Intent(this, getDetailActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(RSSContentActivity.ARG_OPEN_LINK_IN_APP, true);
					intent.putExtra(RSSContentActivity.ARG_POSITION, position);
					intent.putExtra(RSSContentActivity.ARG_CHANNELID, channelId);
					intent.putExtra(RSSContentActivity.ARG_FEED_LIST_ACTIVITY_TITLE, FeedUtils.getFeedTitle(this, feedTitleId));
					intent.putExtra(RSSContentActivity.ARG_SUPPRESS_ADMOB, false);
					intent.putExtra(RSSContentActivity.ARG_SUPPRESS_ADS, false);
					intent.putExtra(RSSContentActivity.ARG_UP_INTENT, getUpIntent());
					intent.putExtra(RSSContentActivity.ARG_ONLY_SHOW_ITEMS_IN_FEED, false);
					intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Flickr6616);
					break;
				// EXTERNAL leaves intent null, so the launch step below is skipped; a missing
				// handler shows a toast instead.
				case ItemAction.EXTERNAL:
					try {
						AppStoreUtils.openUrl(this, link);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
					}
					break;
			}

			if(intent != null) {
				// Subclasses see the intent before it is launched. A missing target activity is
				// swallowed by the empty catch.
				openIntent(intent);
				try {
					ActivityLauncher.start(RSSActivityBase.this, intent);
				} catch(ActivityNotFoundException e) {
				}
			}
		}
	}

	@Override
	public final void onItemLongClick(Cursor cursor, int position) {
	    if(position >= 0) {
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
	        // The shared text is the link followed by ": ", for example a link L becomes "L: "; an
	        // empty link shares an empty string.
	        String subject = link.equals("") ? "" : (link + ": ");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
	        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
	    }
	}
	
	/**
	 * Registered only by refreshFeed, for the FEED_PROCESSED action, and it acts only on
	 * broadcasts whose URL matches feedUrl.
	 */
	public class RSSResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			if(intent.getAction().equals("com.mivorio.dev712252.app757005.intent.action.FEED_STARTING")) {
				startRefreshAnimation();
			} else if(url != null && url.equals(feedUrl)) {
				// A STARTING flag means the service is still working. Any other matching broadcast
				// is treated as completion.
				if(starting) {
				    startRefreshAnimation();
				} else {
					stopRefreshAnimation();
					// Clearing the receiver lets the next refreshFeed call pass its
					// responseReceiver == null guard.
					unregisterResponseReceiver();
					String lastUpdate = DateParser.now();
		            ContentResolver contentResolver = getContentResolver();
		            ContentValues values = new ContentValues();
		            values.put("last_update", lastUpdate);
		            // Stamping the current time restores the last_update that refreshFeed cleared,
		            // so non-interactive refreshes skip this feed for the next five minutes.
		            contentResolver.update(RssFeedContract.ChannelsContract.contentUri, values, "_id=?", new String[] {"" + channelId});
				}
			}
		}
	}

	/**
	 * Safe to call repeatedly: the null check makes extra calls no-ops, and it always leaves the
	 * field null.
	 */
	protected final void unregisterResponseReceiver() {
		if(responseReceiver != null) {
        	unregisterReceiver(responseReceiver);
        	responseReceiver = null;
		}
	}
	
	protected abstract void onRefreshStart();
	protected abstract void onRefreshEnd();

	/**
	 * If the menu item is not known yet, only refreshPending is set. onCreateOptionsMenu expands
	 * the item later.
	 */
	protected final void startRefreshAnimation() {
		if(refreshItem != null) {
        	MenuItemCompat.expandActionView(refreshItem);
        	refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	protected final void stopRefreshAnimation() {
		if(refreshItem != null) {
        	MenuItemCompat.collapseActionView(refreshItem);
		}
		
		// onRefreshEnd runs on every stop, including from onPause, while onRefreshStart runs only
		// for non-interactive refreshes.
		onRefreshEnd();
		
		refreshPending = false;
	}
	
    /**
     * Registered in onCreate and onResume for the FEED_STARTING action. It shows the refresh
     * indicator when this screen's feed begins loading.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if(url != null && url.equals(feedUrl)) {
                startRefreshAnimation();
            }
        }
    }

	/**
	 * Does nothing while a refresh's receiver is registered or when feedUrl is null or empty.
	 * Otherwise it decides whether RssService must fetch the feed.
	 */
	public final void refreshFeed(boolean interactive) {
        if(responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            // Insert feed into provider if it doesn't exist yet
            ContentResolver contentResolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // The channel id is taken from the returned URI. It is used only if querying that URI
            // yields a row; otherwise channelId keeps its previous value and no refresh starts.
            Uri uri = contentResolver.insert(RssFeedContract.ChannelsContract.contentUri, values);

            boolean refresh = false;
            String now = DateParser.now();
            
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
            	channelId = ContentUris.parseId(uri);
            	if(interactive) {
            		refresh = true;
            	} else {
                	// A null or empty last_update means the feed was never refreshed, or its last
                	// refresh never completed, so a refresh is needed.
                	String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
            		if(lastUpdate == null || lastUpdate.equals("")) {
            			refresh = true;
            		} else {
            			Date lastUpdateDate = DateParser.parseDate(lastUpdate);
            			if(lastUpdateDate != null) {
            				Calendar cal = Calendar.getInstance();
            				cal.setTime(lastUpdateDate);
            				// Refreshes once five minutes have passed. For last_update 12:00 and
            				// now 12:07, 12:05 is before 12:07, compareTo gives -1 and a refresh
            				// starts; at 12:03 it gives 1 and nothing happens.
            				cal.add(Calendar.MINUTE, 5);
            				Date backgroundDate = cal.getTime();
            				Date nowDate = DateParser.parseDate(now);
            				// Starting at -1 means a now value that cannot be parsed also counts
            				// as stale.
            				int diff = -1;
            				if(backgroundDate != null && nowDate != null) {
            					diff = backgroundDate.compareTo(nowDate);
            				}
            				if(diff < 0) {
            					refresh = true;
            				}
            			} else {
            				refresh = true;
            			}
            		}
            	}
            }
            if(cursor != null) {
            	cursor.close();
            }
            
            if(refresh) {
            	if(!interactive) {
            		onRefreshStart();
            	}

            	// The receiver is registered before the service starts, so the completion
            	// broadcast finds it in place.
            	IntentFilter filter = new IntentFilter("com.mivorio.dev712252.app757005.intent.action.FEED_PROCESSED");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            responseReceiver = new RSSResponseReceiver();
	            registerReceiver(responseReceiver, filter);
            	
            	// Invalidate last successful refresh
                ContentValues lastUpdateValues = new ContentValues();
                lastUpdateValues.put("last_update", "");
                contentResolver.update(RssFeedContract.ChannelsContract.contentUri, lastUpdateValues, "_id=?", new String[] {"" + channelId});
	            
                // The service gets the feed URL and channel id. Media support is on, and entries
                // missing from the new feed are kept.
                Intent intent = new Intent(this, RssService.class);
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", true);
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(intent);
            } else {
            	unregisterResponseReceiver();
            }
        }
	}
}
