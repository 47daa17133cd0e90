package com.renbetix.ads.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renbetix.AdListener;
import com.renbetix.ads.fullscreen.model.FullscreenAd;
import com.renbetix.ads.fullscreen.view.ClickWebClient;
import com.renbetix.ads.fullscreen.view.FullscreenAdController;
import com.renbetix.ads.fullscreen.view.FullscreenLayout;
import com.renbetix.ads.fullscreen.view.PostUrlWebView;
import com.renbetix.data.AdConfig;
import com.renbetix.ui.PromoWebViewClient;

/**
 * Shows a fullscreen ad, or, when started with a "marketURL" extra, only hands that URL to the
 * market app and finishes. The caller sets ad and listener before starting the activity.
 */
public class MarketActivity extends Activity {
    /**
     * Static, so values set before startActivity are visible in onCreate. They stay set after the
     * activity finishes.
     */
    public static AdConfig ad;
    public static AdListener listener;
    public View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The market path returns before ad is read, so ad may be null for it.
        String marketUrl = getIntent().getStringExtra("marketURL");
        if (marketUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            finish();
            return;
        }
        // Without the marketURL extra, ad must be non-null: a null ad goes to the else branch and
        // is dereferenced there.
        if (ad instanceof FullscreenAd) {
            adView = new FullscreenLayout(this, (FullscreenAd) ad, new FullscreenAdController(this), false, 0);
        } else {
            // A web ad is the page at its click URL. It stays hidden until the page has loaded.
            adView = new PostUrlWebView(this, ad.getClickUrl(), null,
                    new PromoWebViewClient(listener, new ClickWebClient(this)));
            adView.setVisibility(View.INVISIBLE);
        }
        setContentView(adView);
    }

    /**
     * Asks whether any installed activity handles market:// links.
     */
    public static boolean isMarketAvailable(Context context) {
        // The app's own package id gives a well-formed details link. Only whether some activity
        // resolves it matters.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Nothing to do here: AdClickHandler reports the click to the listener.
     */
    public void onAdClicked() {
    }

    /**
     * Called by the web clients when a page has loaded.
     */
    public void onContentLoaded() {
        // Undoes the INVISIBLE set in onCreate for web ads. A fullscreen layout is already
        // visible.
        adView.setVisibility(View.VISIBLE);
    }
}
