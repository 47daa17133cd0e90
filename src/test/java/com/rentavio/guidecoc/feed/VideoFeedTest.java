package com.rentavio.guidecoc.feed;

import com.rentavio.guidecoc.models.DailyMotionVideo;
import com.rentavio.guidecoc.models.FiveMinVideo;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.models.YouTubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import feedserver.FeedServer;

import static com.rentavio.guidecoc.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    /**
     * The local feed server keeps each API host as the first path segment, so VideoFeed.create can
     * still pick a feed by URL.
     */
    private static final String BASE = "http://127.0.0.1:18089/";
    private static final String FIVE_MIN = BASE + "api.5min.com/category/food/videos.json";
    private static final String YOUTUBE = BASE + "www.googleapis.com/youtube/v3/search?q=recipe";
    private static final String DAILYMOTION = BASE + "api.dailymotion.com/videos?channel=travel";

    @Before
    public void setUp() {
        // The session id and API key are static and read by buildUrl, so they are set again before
        // every test.
        FiveMinFeed.setSessionId("577");
        YouTubeFeed.setApiKey("local-test-key");
    }

    /** Query parameters, split on "&" as the API servers split them. */
    private static Map<String, String> params(String url) {
        Map<String, String> out = new HashMap<String, String>();
        // Values are taken raw with no URL decoding. Pairs without '=' map to "", and empty pairs
        // from "&&" are skipped.
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                out.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return out;
    }

    private static VideoFeed feed(String url, int pageSize, List<Video> sink) {
        VideoFeed feed = VideoFeed.create(url);
        feed.setPageSize(pageSize);
        // The listener adds each delivered page to the sink, and the loads below wait on the
        // sink's size.
        feed.setListener(videos -> sink.addAll(videos));
        return feed;
    }

    private static List<String> ids(List<Video> videos, Class<? extends Video> type) {
        List<String> ids = new ArrayList<String>();
        for (Video v : videos) {
            assertEquals(type, v.getClass());
            ids.add(v.getVideoId());
        }
        return ids;
    }

    private static void loadAndWait(VideoFeed feed, List<Video> sink, int expectedTotal) {
        feed.load();
        // The test waits for at least the expected total, then asserts the exact total, so an
        // extra page also fails.
        waitUntil(expectedTotal + " videos", () -> sink.size() >= expectedTotal);
        assertEquals(expectedTotal, sink.size());
    }

    @Test
    public void createPicksFeedByUrlAndRejectsUnknown() {
        assertEquals(FiveMinFeed.class, VideoFeed.create(FIVE_MIN).getClass());
        assertEquals(YouTubeFeed.class, VideoFeed.create(YOUTUBE).getClass());
        assertEquals(DailyMotionFeed.class, VideoFeed.create(DAILYMOTION).getClass());
        try {
            // An URL that matches no known API throws, and the message names the URL.
            VideoFeed.create(BASE + "tips.html");
            fail("unknown API accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("tips.html"));
        }
    }

    @Test
    public void buildUrlPagesAfterWhatIsLoaded() {
        VideoFeed fiveMin = VideoFeed.create(FIVE_MIN);
        fiveMin.setPageSize(5);
        String url = fiveMin.buildUrl();
        assertTrue(url, url.startsWith(FIVE_MIN + "?"));
        Map<String, String> p = params(url);
        assertEquals("577", p.get("sid"));
        assertEquals("5", p.get("num_of_videos"));
        // The first page sends neither page nor sort.
        assertFalse(url, p.containsKey("page") || p.containsKey("sort"));
        fiveMin.setLoadedCount("10");
        // The FiveMin page is the pages already loaded, rounded up, plus one: 10 at 5 per page
        // gives page 3.
        assertEquals("3", params(fiveMin.buildUrl()).get("page"));
        fiveMin.setLoadedCount("12");
        fiveMin.setOrder("most_viewed");
        p = params(fiveMin.buildUrl());
        // A partly filled page counts as whole: 12 at 5 per page rounds up to 3, so page 4 comes
        // next.
        assertEquals("4", p.get("page"));
        assertEquals("most_viewed", p.get("sort"));

        VideoFeed youtube = VideoFeed.create(YOUTUBE);
        youtube.setPageSize(5);
        url = youtube.buildUrl();
        p = params(url);
        assertEquals("local-test-key", p.get("key"));
        assertEquals("5", p.get("maxResults"));
        assertFalse(url, p.containsKey("pageToken") || p.containsKey("order"));
        // For YouTube the loaded count is the next page token, passed through unchanged as
        // pageToken.
        youtube.setLoadedCount("CAUQAA");
        youtube.setOrder("date");
        p = params(youtube.buildUrl());
        assertEquals("CAUQAA", p.get("pageToken"));
        assertEquals("date", p.get("order"));

        VideoFeed dailyMotion = VideoFeed.create(DAILYMOTION);
        dailyMotion.setPageSize(5);
        url = dailyMotion.buildUrl();
        p = params(url);
        assertEquals("5", p.get("limit"));
        assertFalse(url, p.containsKey("page"));
        dailyMotion.setLoadedCount("5");
        // DailyMotion pages the same way: 5 at 5 gives page 2, and 7 at 5 rounds up to 2, giving
        // page 3.
        assertEquals("2", params(dailyMotion.buildUrl()).get("page"));
        dailyMotion.setLoadedCount("7");
        assertEquals("3", params(dailyMotion.buildUrl()).get("page"));
    }

    @Test
    public void loadsFollowingPagesFromEachApi() {
        // These loads go to the local feed server at BASE.
        FeedServer.ensureStarted();

        List<Video> fiveMin = new ArrayList<Video>();
        VideoFeed fiveMinFeed = feed(FIVE_MIN, 5, fiveMin);
        loadAndWait(fiveMinFeed, fiveMin, 5);
        // For FiveMin, getLoadedCount is the number of videos delivered so far, as a string.
        assertEquals("5", fiveMinFeed.getLoadedCount());
        loadAndWait(fiveMinFeed, fiveMin, 10);
        assertEquals("10", fiveMinFeed.getLoadedCount());
        assertEquals(Arrays.asList("518000101", "518000102", "518000103", "518000104", "518000105",
                "518000106", "518000107", "518000108", "518000109", "518000110"), ids(fiveMin, FiveMinVideo.class));

        // YouTube answers through its own listener, after the statistics step (which cannot reach
        // its fixed host here).
        List<Video> youtube = new ArrayList<Video>();
        VideoFeed youtubeFeed = feed(YOUTUBE, 4, youtube);
        loadAndWait(youtubeFeed, youtube, 4);
        assertEquals("4", youtubeFeed.getLoadedCount());
        // The second YouTube page holds only two videos, so the total is 6, not 8.
        loadAndWait(youtubeFeed, youtube, 6);
        assertEquals(Arrays.asList("yt01Kp2LmQa", "yt04Mc9PqZu", "yt05Fg1JkLy", "yt07Zx5CvBn", "yt08As6DfGh",
                "yt10Uy2TrEw"), ids(youtube, YouTubeVideo.class));
        // Past the last page the feed delivers no videos instead of the first page again.
        List<List<Video>> pastEnd = new ArrayList<List<Video>>();
        // A separate listener records each delivery, so an empty page is seen; the sink would stay
        // unchanged.
        youtubeFeed.setListener(videos -> pastEnd.add(videos));
        youtubeFeed.load();
        waitUntil("the load past the end", () -> !pastEnd.isEmpty());
        assertEquals(0, pastEnd.get(0).size());

        List<Video> dailyMotion = new ArrayList<Video>();
        VideoFeed dailyMotionFeed = feed(DAILYMOTION, 2, dailyMotion);
        loadAndWait(dailyMotionFeed, dailyMotion, 2);
        assertEquals("2", dailyMotionFeed.getLoadedCount());
        // At two per page, the second DailyMotion load brings the total to 4.
        loadAndWait(dailyMotionFeed, dailyMotion, 4);
        assertEquals(Arrays.asList("x8tr001", "x8tr002", "x8tr003", "x8tr004"), ids(dailyMotion, DailyMotionVideo.class));
        // The description is checked so the DailyMotion text fields are parsed, not just the ids.
        assertEquals("Spices, lanterns and mint tea in the old medina.", dailyMotion.get(0).getDescription());
    }

    @Test
    public void malformedResponsesParseToEmptyLists() {
        for (String url : new String[] {FIVE_MIN, YOUTUBE, DAILYMOTION}) {
            VideoFeed feed = VideoFeed.create(url);
            // Empty text, non-JSON text and JSON without the expected key must all give an empty
            // list and not throw.
            assertEquals(url, 0, feed.parseResponse("").size());
            assertEquals(url, 0, feed.parseResponse("<html>not json</html>").size());
            assertEquals(url, 0, feed.parseResponse("{\"unrelated\":[]}").size());
        }
    }
}
