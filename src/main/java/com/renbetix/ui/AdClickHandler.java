package com.renbetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.renbetix.AdListener;
import com.renbetix.ads.fullscreen.MarketActivity;
import com.renbetix.ads.fullscreen.view.PostUrlWebView;
import com.renbetix.data.AdConfig;

/**
 * Handles click on ad
 *
 */
public class AdClickHandler extends AsyncTask {
    private Activity activity;
    private AdListener listener;
    private AdConfig ad;
    private ClickCallback callback;

    /**
     * The cast is to Void, so the result must be null, which runClickTask always returns.
     */
    @Override
    protected void onPostExecute(Object result) {
        onClickFinished((Void) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A plain execute() hands in an Object array, which is no Void[]; runClickTask reads none.
        return runClickTask();
    }

    /**
     * Constructor initializing all needed dependencies
     *
     * @param a  Activity initiating the click. This is needed to execute some stuff on UI thread
     * @param ad An configuration pf clicked ad
     * @param l  A callback for ad-related events in the application
     * @param cb A callback to start/finish ad opening actions
     */
    public AdClickHandler(Activity a, AdConfig ad, AdListener l, ClickCallback cb) {
        this.activity = a;
        this.listener = l;
        this.ad = ad;
        this.callback = cb;
    }

    /**
     * This runs on the background thread. UrlResolver.resolve() may therefore block, and UI work
     * has to be posted through runOnUiThread.
     */
    protected Void runClickTask(Void... params) {
        if (listener != null) {
            listener.onRevMobAdClicked();
        }
        openClickUrl();
        return null;
    }

    /**
     * Open click URL which can be either site or application URL
     */
    public void openClickUrl() {
        if (ad.isAppUrl()) {
            resolveAndOpen(ad.getClickUrl());
        } else {
            openUrl(ad.getClickUrl());
        }
    }

    /**
     * Resolve an application URL. The result should be a site URL which is then opened according to "open in application" flag
     *
     * @param url The app URL passed by the server
     */
    public void resolveAndOpen(String url) {
        UrlResolver resolver = new UrlResolver(url);
        String resolved = resolver.resolve();

        // Nothing is opened when resolution fails or gives back the same URL. The ad is then
        // counted as clicked, but no page appears.
        if ((resolved != null) && (!url.equals(resolved))) {
            boolean marketInstalled = MarketActivity.isMarketAvailable(activity);
            // The market is used only for a site-type target with open-in-app set and a market app
            // installed. Otherwise the resolved URL goes to the browser.
            if ("site".equals(ad.getTargetType()) && ad.isOpenInApp() && marketInstalled) {
                openMarket(resolved);
            } else {
                openInBrowser(resolved);
            }
        }
    }

    /**
     * Open the click URL of the ad depending on its "open in application" flag
     *
     * @param url not used; the click URL of the ad is opened
     */
    public void openUrl(String url) {
        if (ad.isOpenInApp()) {
            openInWebView(ad.getClickUrl());
        } else {
            openInBrowser(ad.getClickUrl());
        }
    }

    /**
     * Open market application
     *
     * @param marketUrl the marker URL (market:// or play.google.com)
     */
    public void openMarket(final String marketUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MarketActivity.class);
                intent.putExtra("marketURL", marketUrl);
                // Request code 0; no result handling is shown here.
                activity.startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Post the site URL to a WebView on the UI thread and open the finally loaded URL in the browser
     *
     * @param clickUrl site URL passed by the server
     */
    public void openInWebView(final String clickUrl) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Passing null for the listener and navigation callback means load errors are not
                // reported. The WebView follows the redirects itself; the page where it finishes is
                // handed to the browser, and the WebView is then destroyed, so no later page is.
                PostUrlWebView webView = new PostUrlWebView(activity, new PromoWebViewClient(null, null) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        openInBrowser(url);
                        view.destroy();
                    }
                });

                // An empty body makes the request a POST rather than a GET.
                webView.postUrl(clickUrl, "".getBytes());
            }
        });
    }

    /**
     * Open site URL in device default browser with standard ACTION_VIEW intent
     *
     * @param url site, market or any other URL that can be handled by android standard handlers
     */
    public void openInBrowser(String url) {
        // This is called from the background thread in runClickTask, and from the UI thread via
        // the WebView callback.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(myIntent);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onOpenStarted();
        }
    }

    /**
     * Runs on the UI thread once the background work ends, which may be before posted UI actions
     * have run.
     */
    protected void onClickFinished(Void result) {
        if (callback != null) {
            callback.onOpenFinished();
        }
    }

    /**
     * Callback to comunicate ad opening progress
     *
     */
    public static interface ClickCallback {

        /**
         * Called BEFORE any action of ad was performed in background
         */
        public void onOpenStarted();

        /**
         * Called AFTER site or application was opened
         */
        public void onOpenFinished();
    }
}
