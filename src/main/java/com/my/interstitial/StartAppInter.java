/*
 * Adapts a StartApp full-page ad to the waterfall Interstitial contract. load() creates a
 * StartAppAd and requests a FULLPAGE ad with this object as the event listener. The SDK's
 * callbacks are relayed to the waterfall Listener on the UI thread. onReceiveAd stores the ad and
 * marks the instance ready, and show() checks that stored ad before displaying. show() passes this
 * object as the display listener, so adDisplayed and adHidden report shown and not-ready. load()
 * must run before show() or hide(), because it is the only place startAppAd is created.
 */
package com.my.interstitial;

import android.app.Activity;
import android.util.Log;

import com.b.a.waterfall.Interstitial;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class StartAppInter extends Interstitial implements AdDisplayListener, AdEventListener {

    /**
     * Replaced with a new instance on every load(), so show() and hide() act on whichever instance
     * was created last.
     */
    protected           StartAppAd          startAppAd = null;
    /**
     * Assigned only in onReceiveAd; show() treats null as meaning no ad has arrived.
     */
    protected           Ad                  lastReceived = null;

    public StartAppInter(final Activity context, final Listener listener) {
        super(context, listener);
    }

    @Override
    protected void load() {
        Log.d("Waterfall", "StartApp Interstitial loading.");

        startAppAd = new StartAppAd(mContext);
        // Passing StartAppInter.this as the AdEventListener routes the result to onReceiveAd or
        // onFailedToReceiveAd.
        startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, StartAppInter.this);
    }

    @Override
    protected void show() {
        if (lastReceived != null) {
            Log.d("Waterfall", "Showing StartApp interstitial ad...");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startAppAd.showAd(StartAppInter.this);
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
                // Closing the ad reaches the waterfall as onNotReady, not as a separate closed
                // event.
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
