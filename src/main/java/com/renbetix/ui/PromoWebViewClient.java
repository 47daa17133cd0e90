package com.renbetix.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbetix.AdListener;

/**
 * WebView client that supports only basic event handling.
 *
 */
public class PromoWebViewClient extends WebViewClient {
    private AdListener listener;
    private NavigationCallback callback;


    /**
     * Creates a webview client, connecting the listener and navigation callbac
     *
     * @param listener listener to be notifies about processed events
     * @param callback callback to notify about content loading
     */
    public PromoWebViewClient(AdListener listener, NavigationCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With a navigation callback, it alone decides whether a URL is overridden. Without one,
        // WebView's default handling applies.
        return (callback != null) ? callback.handleUrl(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any load error, including one for a subresource, is reported to the listener as the ad
        // not being received, and it may be reported more than once per page.
        if (listener != null) {
            listener.onRevMobAdNotReceived("Content was not loaded");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The superclass method is not called. With no callback, a finished page has no effect.
        if (callback != null) {
            callback.onPageLoaded(view, url);
        }
    }

    /**
     * Callback to handle URL loading and finished pages
     *
     */
    public static interface NavigationCallback {
        /**
         * Return true to stop the WebView from loading the URL itself.
         */
        public boolean handleUrl(WebView view, String url);

        public void onPageLoaded(WebView view, String url);
    }

}
