/*
 * Loads one interstitial at a time. Each attempt draws a class name at random, weighted by the
 * JSON config, and builds that class by reflection with the activity and this object as its
 * listener. A failed build, or a later onLoadFailed, clears the ad and calls tryLoad again, up to
 * five attempts. After that the count resets and the outer listener hears onFailed. A successful
 * load resets the count, and show releases the ad, so every show needs a new load.
 */
package com.b.a.waterfall;

import android.app.Activity;
import android.util.Log;

import com.b.a.weighted.WeightedRandom;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Waterfall implements Interstitial.Listener {


    public interface WaterfallListener {
        public void onLoaded();

        public void onFailed(int errorCode, String errorMessage);

        public void onShown();

        public void onNotReady();
    }

    private Activity activity;
    private int retryCount = 0;
    private WaterfallListener listener;
    private Interstitial ad;
    private WeightedRandom<String> adConfigs;

    /**
     * Each key names an Interstitial subclass and its value is the weight. A non-numeric value
     * throws JSONException, and WeightedRandom.add drops weights of zero or less.
     */
    public Waterfall(Activity activity, JSONObject configs) throws JSONException {
        this.activity = activity;
        this.adConfigs = new WeightedRandom<String>();
        Iterator<String> keys = configs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            adConfigs.add(configs.getDouble(key),key);
        }
    }

    public void setListener(WaterfallListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while an ad is held, so calling it during a load neither restarts nor replaces
     * that ad. After five failed attempts in a row, retryCount is 5, so the next call logs, resets
     * the count to 0 and reports onFailed(0, null) without trying.
     */
    public void tryLoad() {
        if (ad == null) {
            if (retryCount < 5) {
                retryCount++;
                Log.d("Waterfall", "Interstitial " + this.hashCode() + " try #" + retryCount);
                // Stays true unless the ad is made and its load started; a failed attempt is then
                // retried like a failed load.
                boolean failed = true;
                try {
                    Class c = Class.forName(adConfigs.next());
                    // The chosen class needs a public (Activity, Interstitial.Listener)
                    // constructor; otherwise NoSuchMethodException makes this attempt count as
                    // failed.
                    Constructor ctor = c.getConstructor(Activity.class, Interstitial.Listener.class);
                    ad = (Interstitial) ctor.newInstance(activity, this);
                    ad.load();
                    failed = false;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (failed) {
                    onLoadFailed(0);
                }
            } else {
                Log.d("Waterfall", "Interstitial " + this.hashCode() + " not trying anymore after " + retryCount + " retries.");
                retryCount = 0;
                if (listener != null) listener.onFailed(0, null);
            }
        }
    }

    /**
     * Only a ready ad is shown; otherwise the listener hears onNotReady and an ad still loading is
     * kept. The shown ad is released right after show, so the next show needs a fresh tryLoad.
     */
    public void show() {
        if (isReady()) {
            Log.d("Waterfall", "Interstitial " + this.hashCode() + " showing ..");
            ad.show();
            ad = null;
        } else {
            Log.d("Waterfall", "Interstitial " + this.hashCode() + " not ready to show!");
            if (listener != null) listener.onNotReady();
        }
    }

    /**
     * Drops the ad without touching retryCount, so the next tryLoad builds a new one.
     */
    public void reset() {
        ad = null;
    }

    public boolean isReady() {
        return ad != null && ad.isReady();
    }

    /* Interstitial Listener */

    @Override
    public void onLoaded() {
        retryCount = 0;
        if (listener != null) listener.onLoaded();
    }

    @Override
    public void onShown() {
        if (listener != null) listener.onShown();
    }

    @Override
    public void onNotReady() {
        if (listener != null) listener.onNotReady();
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // Must clear ad first, because tryLoad does nothing while an ad is held.
        ad = null;
        tryLoad();
    }
}
