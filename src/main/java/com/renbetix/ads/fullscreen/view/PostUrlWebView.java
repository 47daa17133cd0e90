/*
 * A promo web view that also meets OrientationAware, so it can be used where a full-screen ad view
 * gets refreshed for orientation; both constructors hand their arguments to the parent unchanged.
 */
package com.renbetix.ads.fullscreen.view;

import android.content.Context;

import com.renbetix.ui.PromoWebView;
import com.renbetix.ui.PromoWebViewClient;

public class PostUrlWebView extends PromoWebView implements OrientationAware {
    public PostUrlWebView(Context context, PromoWebViewClient client) {
        super(context, client);
    }

    public PostUrlWebView(Context context, String url, String data, PromoWebViewClient client) {
        super(context, url, data, client);
    }

    @Override
    public void updateOrientation() {
        // Do nothing...
    }
}
