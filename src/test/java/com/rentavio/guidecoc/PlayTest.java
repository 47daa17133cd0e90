package com.rentavio.guidecoc;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.rentavio.guidecoc.activities.VideoApp_Category;
import com.rentavio.guidecoc.activities.VideoApp_DailyMotionVideo;
import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.activities.VideoApp_VideoYoutube;
import com.rentavio.guidecoc.activities.VideoApp_VideoFiveMin;
import com.rentavio.guidecoc.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends AppRun {

    /**
     * Players receive the Video as a Parcelable under "video", so the id is read from that object.
     */
    private static String videoOf(Intent player) {
        return ((Video) player.getParcelableExtra("video")).getVideoId();
    }

    @Test
    public void rowTapShowsTheLoadedAdThenPlaysThatVideoAndEachLaterTapItsOwn() {
        VideoApp_Homepage home = launch();
        List<String> rows = rowIds(home);

        // an ad was loaded with the screen: the player waits until the ad is hidden
        row(home, rows.get(0)).performClick();
        // While the ad is showing, the tap must not start the player yet.
        assertNull(shadowOf(home).getNextStartedActivity());
        // waitForStart waits until the ad is hidden and the player has been started.
        Intent first = waitForStart(home);
        assertEquals(VideoApp_VideoFiveMin.class.getName(), first.getComponent().getClassName());
        assertEquals(rows.get(0), videoOf(first));

        // the ad is used up: the next tap plays its own video at once
        row(home, rows.get(1)).performClick();
        assertEquals(rows.get(1), videoOf(shadowOf(home).getNextStartedActivity()));

        // back on the screen the next ad is still loading: a tap plays at once as well
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        row(home, rows.get(2)).performClick();
        assertEquals(rows.get(2), videoOf(shadowOf(home).getNextStartedActivity()));

        // a featured tap opens only the featured video
        ViewGroup featured = (ViewGroup) home.findViewById(R.id.featured_videos_wrapper);
        featured.getChildAt(2).findViewById(R.id.featured_video_thumbnail).performClick();
        // The condition is always true, so this only lets queued looper work run once before
        // checking.
        waitUntil("the looper to settle", () -> true);
        assertEquals(app.videos.get(2).getVideoId(), videoOf(shadowOf(home).getNextStartedActivity()));
        // Exactly one activity is started: the featured tap must not also trigger a list row.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fiveMinPlayerPlaysTheUrlHidesTheFavouriteBarAfterFiveSecondsAndBackLeaves() throws Exception {
        VideoApp_Homepage home = launch();
        row(home, rowIds(home).get(1)).performClick();
        Intent intent = waitForStart(home);
        VideoApp_VideoFiveMin player = open(intent);

        Video video = intent.getParcelableExtra("video");
        VideoView view = (VideoView) player.findViewById(R.id.videoView1);
        assertEquals(video.getUrl(), shadowOf(view).getVideoURIString());
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.favorite_container).getVisibility());
        // This sleeps just past the five-second hide delay in real time. The wait then lets the
        // posted hide take effect.
        Thread.sleep(5200);
        waitUntil("the favourite bar to hide",
                () -> player.findViewById(R.id.favorite_container).getVisibility() == android.view.View.GONE);

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void youtubeAndDailyMotionRowsOpenTheirPlayersForThatVideo() {
        VideoApp_Category screen = openCategories();
        pick(screen, 2, 5);
        String id = rowIds(screen).get(3);
        row(screen, id).performClick();
        Intent intent = waitForStart(screen);
        VideoApp_VideoYoutube youtube = open(intent);
        YouTubePlayerView view = (YouTubePlayerView) youtube.findViewById(R.id.player);
        // The YouTube player loads the id of the row that was tapped.
        assertEquals(id, view.getLoadedVideoId());
        youtube.onBackPressed();
        // Back releases the player, so no video is loaded afterwards.
        assertNull(view.getLoadedVideoId());
        assertTrue(youtube.isFinishing());

        pick(screen, 3, 4);
        row(screen, "x8tr002").performClick();
        VideoApp_DailyMotionVideo dailymotion = open(waitForStart(screen));
        // Only the path and autoplay flag are checked, not the host of the embed URL.
        assertTrue(shadowOf((android.webkit.WebView) dailymotion.findViewById(R.id.dmWebVideoView))
                .getLastLoadedUrl().contains("/video/x8tr002?autoplay=1"));
        // the after_interstitial is ready, so back shows it and the screen leaves once it is hidden
        dailymotion.onBackPressed();
        assertFalse(dailymotion.isFinishing());
        waitUntil("the ad to be hidden", dailymotion::isFinishing);
    }
}
