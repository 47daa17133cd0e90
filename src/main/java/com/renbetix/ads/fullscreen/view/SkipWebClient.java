/*
 * Navigation callback for a skippable full-screen web ad. A URL ending in either skip marker
 * dismisses the ad, any other navigation counts as a click, and a loaded page is reported to the
 * activity.
 */
package com.renbetix.ads.fullscreen.view;

import android.webkit.WebView;

import com.renbetix.ads.fullscreen.MarketActivity;
import com.renbetix.ui.PromoWebViewClient;

public class SkipWebClient extends FullscreenAdController implements PromoWebViewClient.NavigationCallback {
    public SkipWebClient(MarketActivity activity) {
        super(activity);
    }

    /**
     * Left empty, so a click here only marks the ad as closing and reports it, without running the
     * click handler or finishing the activity.
     */
    @Override
    public void closeOnUiThread() {
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        boolean res;
        if (url.endsWith("#close") || url.endsWith("inneractive-skip")) {
            res = onDismiss();
        } else {
            // The result of onClick is ignored, so this path always reports false.
            onClick();
            res = false;
        }
        return res;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        activity.onContentLoaded();
    }
}
