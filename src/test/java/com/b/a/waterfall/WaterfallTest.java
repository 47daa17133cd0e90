/*
 * Tests the weighted random pick and the Waterfall load cycle: retries, failure reports,
 * readiness, showing and reloading. FlakyAd is a test ad network whose outcomes are set through
 * static counters, which setUp resets before each test. Its results are posted to the main looper,
 * so events only appear after idle() runs the queue.
 */
package com.b.a.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.b.a.weighted.WeightedRandom;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    /** An ad network whose next loads fail `failuresLeft` times, answering on the main looper. */
    public static class FlakyAd extends Interstitial {
        /**
         * Static because the test hands Waterfall only a class name and never holds the ad
         * instance.
         */
        static int loads;
        static int failuresLeft;

        public FlakyAd(Activity activity, Listener listener) {
            super(activity, listener);
        }

        @Override
        protected void load() {
            loads++;
            // Post-decrement: with failuresLeft at 4, loads one to four fail and the fifth
            // succeeds. Past zero the counter goes negative, which still means success.
            final boolean fail = failuresLeft-- > 0;
            // Answers on a later looper turn rather than inside load, so a test sees nothing until
            // it idles.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (fail) {
                    mListener.onLoadFailed(3);
                } else {
                    // Ready is set before the listener hears onLoaded.
                    mIsReady = true;
                    mListener.onLoaded();
                }
            });
        }

        @Override
        protected void show() {
            mListener.onShown();
        }

        @Override
        protected void hide() {
        }
    }

    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlakyAd.loads = 0;
        FlakyAd.failuresLeft = 0;
    }

    /**
     * Each waterfall holds a single ad class with weight 1.0, so every attempt picks that class.
     * All events go into one shared list in order.
     */
    private Waterfall waterfall(String adClass) throws Exception {
        Waterfall waterfall = new Waterfall(activity, new JSONObject().put(adClass, 1.0));
        waterfall.setListener(new Waterfall.WaterfallListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onFailed(int errorCode, String errorMessage) { events.add("failed"); }
            public void onShown() { events.add("shown"); }
            public void onNotReady() { events.add("notReady"); }
        });
        return waterfall;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weightedRandomPicksByWeightIntervals() {
        // Scaled by the total weight of 5, these draws become 0, 2, 2.05 and 4.995. The draw 0.4
        // lands exactly on a's upper bound of 2 and still picks a.
        final double[] draws = {0.0, 0.4, 0.41, 0.999};
        WeightedRandom<String> random = new WeightedRandom<String>(new Random() {
            int i;

            @Override
            public double nextDouble() {
                return draws[i++];
            }
        });
        random.add(2, "a");
        // Zero and negative weights add nothing to the total, so neither entry is ever picked.
        random.add(0, "zero");
        random.add(-1, "negative");
        random.add(3, "b");
        // Total 5: draws up to 2 (inclusive) pick a, above it b.
        List<String> picks = new ArrayList<String>();
        for (int i = 0; i < draws.length; i++) {
            picks.add(random.next());
        }
        assertEquals(Arrays.asList("a", "a", "b", "b"), picks);
    }

    @Test
    public void failedLoadsRetryUpToFiveTimesThenReportOnceAndStartOver() throws Exception {
        // More failures than any number of attempts in this test.
        FlakyAd.failuresLeft = 1000;
        Waterfall failing = waterfall(FlakyAd.class.getName());
        failing.tryLoad();
        idle();
        // One tryLoad makes five attempts and then reports a single failure.
        assertEquals(5, FlakyAd.loads);
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(failing.isReady());
        // A second tryLoad starts a new round of five instead of refusing.
        failing.tryLoad();
        idle();
        assertEquals(10, FlakyAd.loads);
        assertEquals(Arrays.asList("failed", "failed"), events);

        // A class that cannot be loaded is an attempt that fails: one tryLoad retries it and reports.
        events.clear();
        Waterfall missing = waterfall("com.my.interstitial.NoSuchAd");
        missing.tryLoad();
        // Checked without idle(), so this failure is reported synchronously.
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(missing.isReady());

        // A failed load clears the ad and tries again; success starts the count from zero.
        events.clear();
        FlakyAd.loads = 0;
        // Four failures followed by a success: the fifth and last allowed attempt loads.
        FlakyAd.failuresLeft = 4;
        Waterfall flaky = waterfall(FlakyAd.class.getName());
        flaky.tryLoad();
        idle();
        assertEquals(5, FlakyAd.loads);
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(flaky.isReady());
        flaky.show();
        // After the show, the attempt count restarts from zero, so four more failures still stay
        // within five attempts.
        FlakyAd.failuresLeft = 4;
        flaky.tryLoad();
        idle();
        assertEquals(10, FlakyAd.loads);
        assertEquals(Arrays.asList("loaded", "shown", "loaded"), events);
        assertTrue(flaky.isReady());
    }

    @Test
    public void startAppAdLoadsShowsOnceAndIsReleased() throws Exception {
        Waterfall waterfall = waterfall("com.my.interstitial.StartAppInter");
        waterfall.tryLoad();
        // The load result is still queued, so the ad is not ready yet.
        assertFalse(waterfall.isReady());
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(waterfall.isReady());

        // While an ad is held, tryLoad does not load another.
        waterfall.tryLoad();
        idle();
        assertEquals(Arrays.asList("loaded"), events);

        waterfall.show();
        // show gives up the held ad at once, before the shown event is delivered.
        assertFalse(waterfall.isReady());
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "notReady"), events);

        // With no ad held, show reports notReady synchronously.
        waterfall.show();
        assertEquals(Arrays.asList("loaded", "shown", "notReady", "notReady"), events);

        waterfall.tryLoad();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "notReady", "notReady", "loaded"), events);
        assertTrue(waterfall.isReady());
    }
}
