package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.widget.Toast;

public class Market232484 {
    public void runIntent(Context context) {
        String market_link = context.getApplicationContext().getResources().getString(R.string.Market232484_sublink);
        if (AppStoreUtils.isAmazonStore()) { // Amazon
            final String amazonId = AppStoreUtils.getAmazonAppId(market_link);
            if (amazonId.length() > 0) {
                AppStoreUtils.openMarketLink(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (AppStoreUtils.isAlternateStore()) {
            String alternateStoreLink = AppStoreUtils.getAlternateStoreLink(context, market_link);
            if (alternateStoreLink != null && !alternateStoreLink.equals("")) {
                AppStoreUtils.openMarketLink(context, alternateStoreLink, alternateStoreLink);
            }
        } else {
            // Web fallback: sublinks starting with "details?" or "developer?" go under the apps
            // path over http, "dev?" under the apps path over https, anything else directly under
            // the store path.
            AppStoreUtils.openMarketLink(context, "market://" + market_link, (market_link.startsWith("details?") || market_link.startsWith("developer?")) ? "http://play.google.com/store/apps/" + market_link : (market_link.startsWith("dev?")) ? ("https://play.google.com/store/apps/" + market_link) : ("http://play.google.com/store/" + market_link));
        }
    }
}
