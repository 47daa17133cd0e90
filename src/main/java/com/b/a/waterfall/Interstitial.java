/*
 * Base type for one interstitial ad: subclasses get the activity and a listener, implement load,
 * show and hide, and report outcomes through the listener. Readiness starts false and only a
 * subclass can change it.
 */
package com.b.a.waterfall;

import android.app.Activity;

public abstract class Interstitial {

    public interface Listener {
        void onLoaded();

        void onLoadFailed(int errorcode);

        void onShown();

        void onNotReady();
    }

    protected Activity mContext;
    protected Listener mListener;
    protected boolean mIsReady;

    public Interstitial(Activity context, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
        mIsReady = false;
    }

    protected abstract void load();

    protected abstract void show();

    protected abstract void hide();

    public boolean isReady() {
        return mIsReady;
    }
}
