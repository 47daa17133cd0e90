/*
 * Tests MarketActivity by setting its static ad and listener, building it with Robolectric, and
 * checking three things: the view shown, the events the listener gets, and the ACTION_VIEW intent
 * started. Clicks are reported only after AsyncTasks have run, so tests call drainAsyncTasks
 * before checking click events and intents. The test class is itself the listener and records
 * events in order. clear() resets the static fields after each test.
 */
package com.renbetix.ads.fullscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renbetix.AdListener;
import com.renbetix.ads.fullscreen.model.FullscreenAd;
import com.renbetix.ads.fullscreen.view.FullscreenLayout;
import com.renbetix.ads.fullscreen.view.SkipWebClient;
import com.renbetix.data.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.rentavio.guidecoc.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest implements AdListener {

    /**
     * A loopback address. With appUrl false, a click is expected to open it exactly as given.
     */
    private static final String CLICK_URL = "http://127.0.0.1:9/landing";

    /**
     * Synchronized because it is written by listener calls and read by the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * 4 wide by 8 high. The image test checks that this exact bitmap is shown, which getImage
     * returns for any orientation other than landscape.
     */
    private final Bitmap portrait = Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888);

    @Before
    public void listen() {
        // listener is static, so it must be set before any activity is built.
        MarketActivity.listener = this;
    }

    public void onRevMobAdClicked() {
        events.add("click");
    }

    public void onRevMobAdDismiss() {
        events.add("dismiss");
    }

    public void onRevMobAdNotReceived(String message) {
        events.add("not received");
    }

    @After
    public void clear() {
        MarketActivity.ad = null;
        MarketActivity.listener = null;
    }

    private MarketActivity show(AdConfig ad) {
        MarketActivity.ad = ad;
        // setup() runs onCreate, which reads the static ad, so ad must be set first.
        return Robolectric.buildActivity(MarketActivity.class).setup().get();
    }

    private MarketActivity showWebAd() {
        // A plain AdConfig rather than a FullscreenAd, so onCreate builds the web view.
        return show(new AdConfig(CLICK_URL, "site", false, false));
    }

    private FullscreenAd imageAd() {
        Bitmap landscape = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        return new FullscreenAd(CLICK_URL, "site", false, false, portrait, landscape, false);
    }

    /** Waits until every AsyncTask started so far has run and its result reached the main looper. */
    private static void drainAsyncTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this latch task runs, every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        waitUntil("earlier AsyncTasks", () -> latch.getCount() == 0);
    }

    private void assertOpened(MarketActivity activity, String url) {
        // getNextStartedActivity removes the intent it returns, so a later null check proves no
        // second start.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void imageAdShowsCloseButtonAndReportsDismissOrClick() {
        MarketActivity closed = show(imageAd());
        FullscreenLayout layout = (FullscreenLayout) closed.adView;
        // The ad view is the activity's content view.
        assertSame(layout, ((ViewGroup) closed.findViewById(android.R.id.content)).getChildAt(0));
        ImageView image = (ImageView) layout.getChildAt(0);
        assertSame(portrait, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // Child 0 is the image and child 1 is the close button.
        ImageView close = (ImageView) layout.getChildAt(1);
        assertNotNull(close.getDrawable());

        close.performClick();
        // Closing reports dismiss, finishes, and starts no activity.
        assertEquals(Arrays.asList("dismiss"), events);
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());

        MarketActivity clicked = show(imageAd());
        ((FullscreenLayout) clicked.adView).getChildAt(0).performClick();
        // The click event only arrives after the queued background work.
        drainAsyncTasks();
        assertEquals(Arrays.asList("dismiss", "click"), events);
        assertOpened(clicked, CLICK_URL);
        assertTrue(clicked.isFinishing());
    }

    @Test
    public void webAdShowsWhenLoadedAndFollowsCloseAndClickLinks() {
        MarketActivity closed = showWebAd();
        WebView web = (WebView) closed.adView;
        // The web ad loads the click URL itself and stays hidden until onPageFinished.
        assertEquals(CLICK_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, CLICK_URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        // A load error reaches the listener as "not received".
        client.onReceivedError(web, -2, "no route", CLICK_URL);
        // A URL ending in #close is consumed and reports dismiss.
        assertTrue(client.shouldOverrideUrlLoading(web, CLICK_URL + "#close"));
        assertEquals(Arrays.asList("not received", "dismiss"), events);
        assertTrue(closed.isFinishing());

        MarketActivity clicked = showWebAd();
        web = (WebView) clicked.adView;
        // A #click link counts as a click. The activity then opens the ad's CLICK_URL, not the
        // link that was clicked.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/offer#click"));
        drainAsyncTasks();
        assertEquals(Arrays.asList("not received", "dismiss", "click"), events);
        assertOpened(clicked, CLICK_URL);
        assertTrue(clicked.isFinishing());
    }

    @Test
    public void marketUrlStartOpensThatUrlInsteadOfTheAd() {
        MarketActivity.ad = imageAd();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MarketActivity.class)
                .putExtra("marketURL", "market://details?id=com.example");
        // setup() runs onCreate, which returns on the extra before building any ad view.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, start).setup().get();
        assertOpened(market, "market://details?id=com.example");
        assertTrue(market.isFinishing());
        // No ad view is built, even though an ad is set.
        assertNull(market.adView);
    }

    @Test
    public void dismissAndClickExcludeEachOther() {
        MarketActivity dismissed = show(imageAd());
        FullscreenLayout layout = (FullscreenLayout) dismissed.adView;
        layout.getChildAt(1).performClick();
        // Once the ad is dismissed, a click on the image adds no event and opens nothing.
        layout.getChildAt(0).performClick();
        drainAsyncTasks();
        assertEquals(Arrays.asList("dismiss"), events);
        assertNull(shadowOf(dismissed).getNextStartedActivity());

        events.clear();
        MarketActivity clicked = show(imageAd());
        layout = (FullscreenLayout) clicked.adView;
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        // After a click, both the close and a second click are ignored.
        layout.getChildAt(0).performClick();
        drainAsyncTasks();
        assertEquals(Arrays.asList("click"), events);
        assertOpened(clicked, CLICK_URL);
        // The second check is null, so exactly one activity was started.
        assertNull(shadowOf(clicked).getNextStartedActivity());
        assertTrue(clicked.isFinishing());
    }

    @Test
    public void skipClientClosesOnlyOnCloseMarkers() {
        MarketActivity activity = showWebAd();
        WebView web = (WebView) activity.adView;
        assertTrue(new SkipWebClient(activity).handleUrl(web, "http://127.0.0.1:9/ad#close"));
        // Each fresh client handles both #close and a path containing inneractive-skip by
        // reporting dismiss.
        assertTrue(new SkipWebClient(activity).handleUrl(web, "http://127.0.0.1:9/inneractive-skip"));
        assertEquals(Arrays.asList("dismiss", "dismiss"), events);

        SkipWebClient other = new SkipWebClient(activity);
        // An ordinary URL is not handled, so handleUrl returns false.
        assertFalse(other.handleUrl(web, "http://127.0.0.1:9/landing"));
        assertTrue(other.handleUrl(web, "http://127.0.0.1:9/ad#close"));
        drainAsyncTasks();
        // After draining, this close has added no further dismiss and started no activity.
        assertEquals(Arrays.asList("dismiss", "dismiss"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
