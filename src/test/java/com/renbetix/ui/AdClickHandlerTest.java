/*
 * Checks ad click handling and URL resolution against an in-process HTTP server on loopback, which
 * answers each path with a 302 to the location mapped in redirects, or with a 200 if the path has
 * no mapping. The test class is its own ad listener and click callback: onRevMobAdClicked records
 * "click" in events, and onOpenFinished sets finished. click() resets that flag, runs the handler,
 * waits for the flag while AppRun.waitUntil runs the main looper, and then takes the next activity
 * the shadow recorded as started.
 */
package com.renbetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renbetix.AdListener;
import com.renbetix.ads.fullscreen.MarketActivity;
import com.renbetix.data.AdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.rentavio.guidecoc.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest implements AdListener, AdClickHandler.ClickCallback {

    /**
     * Keys are request paths without the query, and values are sent as Location headers; each test
     * fills this before the request that needs it.
     */
    private final Map<String, String> redirects = new HashMap<>();
    /**
     * A synchronized list, so "click" entries added by a callback are visible when the test thread
     * compares the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;
    private Activity activity;
    /**
     * Volatile, so the waitUntil lambda on the test thread sees the write that onOpenFinished
     * makes.
     */
    private volatile boolean finished;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String location = redirects.get(exchange.getRequestURI().getPath());
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
                // A length of -1 sends no response body; the 302 carries only the Location header.
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        // The real port is read back here because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    public void onRevMobAdClicked() {
        events.add("click");
    }

    public void onRevMobAdDismiss() {
    }

    public void onRevMobAdNotReceived(String message) {
    }

    public void onOpenStarted() {
    }

    public void onOpenFinished() {
        finished = true;
    }

    /** Runs a click and returns what it started, or null. */
    private Intent click(AdConfig ad) {
        // Reset before each click, since one test calls click several times on the same field.
        finished = false;
        new AdClickHandler(activity, ad, this, this).execute();
        waitUntil("the click to be handled", () -> finished);
        // getNextStartedActivity removes the intent it returns, so each click sees only what it
        // started itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openInAppPostsToAWebViewInsteadOfTheBrowser() {
        // With this config nothing is started, yet the click callback fires once.
        assertNull(click(new AdConfig(base + "/landing", "site", false, true)));
        assertEquals(Arrays.asList("click"), events);
    }

    @Test
    public void appUrlIsResolvedBeforeOpening() {
        // The relative Location "/final" resolves against the same server, where it answers 200.
        redirects.put("/app", "/final");
        // No store handler is registered yet, so the resolved URL opens with a plain ACTION_VIEW
        // intent.
        Intent browser = click(new AdConfig(base + "/app", "site", true, true));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/final", browser.getDataString());

        // The same URL with the last constructor flag false starts no activity.
        assertNull(click(new AdConfig(base + "/final", "site", true, false)));

        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "Market";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), market);
        Intent inApp = click(new AdConfig(base + "/app", "site", true, true));
        assertEquals(MarketActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(base + "/final", inApp.getStringExtra("marketURL"));
    }

    @Test
    public void resolverFollowsRedirectsUntilAnAnswerOrAnotherScheme() throws IOException {
        // The relative "b" resolves against /chain/a to /chain/b, which redirects to
        // /final?from=b. The server looks up only the path and answers 200, and the query stays in
        // the result.
        redirects.put("/chain/a", "b");
        redirects.put("/chain/b", "/final?from=b");
        assertEquals(base + "/final?from=b", new UrlResolver(base + "/chain/a").resolve());

        // A redirect to a non-http scheme ends resolution and returns that URL unchanged.
        redirects.put("/store", "market://details?id=com.example");
        redirects.put("/to-store", "/store");
        assertEquals("market://details?id=com.example", new UrlResolver(base + "/to-store").resolve());

        redirects.put("/loop", "/loop");
        // A path that redirects to itself yields null rather than looping.
        assertNull(new UrlResolver(base + "/loop").resolve());

        // A refused connection also yields null.
        assertNull(new UrlResolver("http://127.0.0.1:" + closedPort() + "/app").resolve());
    }

    /** A loopback port that nothing listens on. */
    static int closedPort() throws IOException {
        // The socket closes when the try block ends, which frees the port so nothing listens on
        // it; the backlog is 1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
