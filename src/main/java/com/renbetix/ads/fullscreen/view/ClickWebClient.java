package com.renbetix.ads.fullscreen.view;

import android.webkit.WebView;

import com.renbetix.ads.fullscreen.MarketActivity;
import com.renbetix.ui.PromoWebViewClient;

public class ClickWebClient extends FullscreenAdController implements PromoWebViewClient.NavigationCallback {
    public ClickWebClient(MarketActivity activity) {
        super(activity);
    }

    /**
     * This always returns true. Both onDismiss and onClick return true, and URLs ending in
     * neither marker keep the default value.
     */
    @Override
    public boolean handleUrl(WebView view, String url) {
        boolean res = true;
        if (url.endsWith("#close")) {
            res = onDismiss();
        } else if (url.endsWith("#click")) {
            res = onClick();
        }
        return res;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        activity.onContentLoaded();
    }
}
