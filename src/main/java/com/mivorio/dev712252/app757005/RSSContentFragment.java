/*
 * Entry page in the detail pager. newInstance stores all content as arguments, so a recreated
 * fragment rebuilds the same page; onCreateView sets title and date and either loads the entry's
 * link or renders its stored HTML. The web view is kept in a field so the refresh menu item can
 * reload whichever was loaded.
 */
package com.mivorio.dev712252.app757005;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One entry page: title, relative date and the HTML content, or the entry's link opened in the
 * web view when links open in the app.
 */
public class RSSContentFragment extends Fragment {
    private ExtendedWebView webView;

    /**
     * url is used both as the page to open and as the base for relative links in content.
     */
    public static RSSContentFragment newInstance(String title, String url, String content, String date, boolean openInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putString("content", content);
        args.putString("date", date);
        args.putBoolean("openInApp", openInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager gives only the current page a visible menu, so the refresh item reaches the
        // page shown. Changing the current page also rebuilds the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("date"));
        // Kept for onOptionsItemSelected; it is set only once the view exists.
        webView = view.findViewById(R.id.webview);
        if (args.getBoolean("openInApp")) {
            // Keeps the links followed inside this web view.
            webView.setWebViewClient(new WebViewClient());
            // Loads the live page; content and the stored HTML are not used on this path.
            webView.loadUrl(args.getString("url"));
        } else {
            // With the entry's URL as base, relative image and link paths in the HTML resolve
            // against the entry's site; no history URL is given.
            webView.loadDataWithBaseURL(args.getString("url"), args.getString("content"), "text/html", "UTF-8", null);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Reloads whichever was loaded: the live page or the stored HTML.
            webView.reload();
            // Returning true stops the item going on to other fragments or the activity.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
