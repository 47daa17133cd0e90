/*
 * Stand-in for the StartApp ad SDK's StartAppAd: no network and no real ads. A load with a
 * listener answers onReceiveAd with a plain Ad, showAd(listener) reports the ad displayed and then
 * hidden, showSplash reports the splash hidden; each answer is posted on the main looper.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

public class StartAppAd extends Ad {

    public enum AdMode { FULLPAGE, OFFERWALL }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveAd(new Ad());
            }
        });
    }

    public boolean showAd() {
        return false;
    }

    public boolean showAd(final AdDisplayListener listener) {
        final Ad ad = this;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(ad);
                listener.adHidden(ad);
            }
        });
        return true;
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }

    public void close() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
                                  AdPreferences preferences, final SplashHideListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.splashHidden();
            }
        });
    }
}
