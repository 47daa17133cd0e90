/*
 * Does the same job as StartAppInter, but load() requests a StartApp OFFERWALL ad instead of a
 * full-page one. The SDK's load and display callbacks are relayed to the waterfall Listener on the
 * UI thread. onReceiveAd stores the ad and sets the inherited ready flag, and show() displays only
 * when an ad has been stored. load() must run before show() or hide(), because it is the only
 * place startAppAd is created.
 */
package com.my.interstitial;

import android.app.Activity;
import android.util.Log;

import com.b.a.waterfall.Interstitial;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class StartAppOfferwall extends Interstitial implements AdDisplayListener, AdEventListener {

    /**
     * Replaced with a new instance on every load(), so show() and hide() act on whichever instance
     * was created last.
     */
    protected           StartAppAd          startAppAd = null;
    /**
     * Assigned only in onReceiveAd; show() treats null as meaning no ad has arrived.
     */
    protected           Ad                  lastReceived = null;

    public StartAppOfferwall(final Activity context, final Listener listener) {
        super(context, listener);
    }

    @Override
    protected void load() {
        Log.d("Waterfall", "StartApp Interstitial loading.");

        startAppAd = new StartAppAd(mContext);
        // Here this is the AdEventListener, so the result arrives at onReceiveAd or
        // onFailedToReceiveAd.
        startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, this);
    }

    @Override
    protected void show() {
        if (lastReceived != null) {
            Log.d("Waterfall", "Showing StartApp interstitial ad...");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startAppAd.showAd(StartAppOfferwall.this);
                }
            });
        } else {
            // With nothing received, show() reports a load failure with code 0 instead of
            // displaying anything; onFailedToReceiveAd uses the same code, so the listener cannot
            // tell the two cases apart by code.
            Log.d("Waterfall", "StartApp interstitial is null ..");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onLoadFailed(0);
                }
            });
        }
    }

    @Override
    protected void hide() {
        // Needs load() to have run first, since startAppAd stays null until then and this call
        // would throw NullPointerException.
        startAppAd.close();
        Log.d("Waterfall", "StartApp interstitial closed.");
    }

    @Override
    public void adDisplayed(Ad ad) {
        Log.d("Waterfall", "StartApp interstitial displayed.");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onShown();
            }
        });
    }

    @Override
    public void adHidden(Ad ad) {
        Log.d("Waterfall", "StartApp interstitial loaded hidden.");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the offerwall reaches the waterfall as onNotReady, not as a separate
                // closed event.
                mListener.onNotReady();
            }
        });
    }

    @Override
    public void adNotDisplayed(Ad ad) {

    }

    @Override
    public void adClicked(Ad ad) {

    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d("Waterfall", "StartApp interstitial loaded successfully.");
        lastReceived = ad;
        // The inherited ready flag is set before onLoaded is posted to the UI thread.
        mIsReady = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onLoaded();
            }
        });
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Log.d("Waterfall", "StartApp interstitial failed to load.");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onLoadFailed(0);
            }
        });
    }
}
