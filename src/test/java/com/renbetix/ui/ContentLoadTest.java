/*
 * Checks three loaders with no real network: what PromoWebView hands its web view, how
 * FileDownloader reuses a file already in filesDir or leaves nothing after a failed fetch, and how
 * AudioPlayer saves a served clip before playing it. Downloads are run through a helper that waits
 * on the completion callback while the main looper runs. The audio test serves bytes from a local
 * HTTP server and follows each MediaPlayer through Robolectric's shadow.
 */
package com.renbetix.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.rentavio.guidecoc.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentLoadTest {

    /**
     * Port 9 on loopback; the shadow web view only records this URL.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";

    @Test
    public void htmlIsEscapedForTheDataUrlAndWinsOverTheUrl() {
        Context context = RuntimeEnvironment.getApplication();
        // Escaping turns '%' into %25, '#' into %23 and the apostrophe into %27, and leaves spaces
        // alone, so "50% #1 it's" becomes "50%25 %231 it%27s". Because the HTML is present, no URL
        // is loaded.
        PromoWebView both = new PromoWebView(context, PAGE, "50% #1 it's", null);
        ShadowWebView.LoadData data = shadowOf(both).getLastLoadData();
        assertEquals("50%25 %231 it%27s", data.data);
        assertEquals("text/html; charset=UTF-8", data.mimeType);
        assertNull(shadowOf(both).getLastLoadedUrl());

        // An empty HTML string falls back to loading the URL.
        PromoWebView emptyHtml = new PromoWebView(context, PAGE, "", null);
        assertEquals(PAGE, shadowOf(emptyHtml).getLastLoadedUrl());
        assertNull(shadowOf(emptyHtml).getLastLoadData());
    }

    private static FileDownloader download(String url, String name) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag from inside it; the callback's result
        // argument is ignored.
        final boolean[] complete = new boolean[1];
        FileDownloader downloader = new FileDownloader(activity, url, name, result -> complete[0] = true);
        // Run with an empty argument array, because the URL and file name come through the
        // constructor.
        downloader.execute(new String[0]);
        waitUntil("the download to complete", () -> complete[0]);
        return downloader;
    }

    @Test
    public void cachedFileIsReusedWithoutFetchingAndAFailedFetchLeavesNoFile() throws IOException {
        // Nothing listens on this port, so any fetch from it fails.
        String nowhere = "http://127.0.0.1:" + AdClickHandlerTest.closedPort() + "/";
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jingle.mp3");
        // Puts a file under the target name in filesDir before any download starts.
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));

        // The URL cannot be reached, so a true isDownloaded together with the unchanged "cached"
        // content shows the existing file was used without a fetch.
        FileDownloader reused = download(nowhere + "jingle.mp3", "jingle.mp3");
        assertTrue(reused.isDownloaded());
        assertEquals(cached, reused.getFile());
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        // With no file on disk and a failed fetch, the downloader reports failure and no file is
        // left at the target path.
        FileDownloader failed = download(nowhere + "other.mp3", "other.mp3");
        assertFalse(failed.isDownloaded());
        assertFalse(failed.getFile().exists());

        // A URL with no scheme fails the same way.
        assertFalse(download("no scheme/bad.mp3", "bad.mp3").isDownloaded());
    }

    @Test
    public void audioPlayerDownloadsTheSoundThenPlaysIt() throws IOException {
        // The cast keeps i mod 256, so bytes 256 to 299 wrap to 0 to 43, giving a known pattern to
        // compare byte by byte.
        byte[] sound = new byte[300];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tone.mp3", exchange -> {
            // The content length equals the body's 300 bytes.
            exchange.sendResponseHeaders(200, sound.length);
            exchange.getResponseBody().write(sound);
            exchange.close();
        });
        server.start();
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer as it is created, so its state can be checked through its
        // shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source is reported as playable media with a duration of 1000 ms and a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AudioPlayer audio = new AudioPlayer();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3";
            audio.play(activity, url);
            // The first play creates exactly one player and brings it to STARTED.
            waitUntil("the sound to play", () -> players.size() == 1
                    && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
            // The clip is saved in filesDir under the last segment of its URL.
            assertArrayEquals(sound, Files.readAllBytes(new File(activity.getFilesDir(), "tone.mp3").toPath()));

            // The first clip ending while a second one plays releases only the first.
            audio.play(activity, url);
            // A second play creates a second player while the first one is still set up.
            waitUntil("the second sound to play", () -> players.size() == 2
                    && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
            // Firing the first player's completion leaves the second player in STARTED.
            shadowOf(players.get(0)).invokeCompletionListener();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        } finally {
            // Stopped in finally, so the server's port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
