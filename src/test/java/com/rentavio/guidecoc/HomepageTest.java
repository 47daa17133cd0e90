/*
 * Checks the homepage: a featured strip of the first five videos over a list that goes on with the
 * rest and pages in more without repeats. The strip is hidden in landscape and shown again on a
 * change to portrait. A homepage opened before the app has loaded sends the user back through the
 * splash, counting redirects in an extra, and at a count of 5 shows an error instead.
 */
package com.rentavio.guidecoc;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.activities.VideoApp_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest extends AppRun {

    @Test
    public void featuredStripThenListThatLoadsMorePagesWithoutRepeats() {
        VideoApp_Homepage home = launch();
        // The strip holds videos 0 to 4, and its first title is that of video 0.
        ViewGroup featured = (ViewGroup) home.findViewById(R.id.featured_videos_wrapper);
        assertEquals(5, featured.getChildCount());
        assertEquals(app.videos.get(0).getTitle(),
                ((TextView) featured.getChildAt(0).findViewById(R.id.featured_video_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.featured_slider).getVisibility());

        // the list starts with the splash's other videos, then goes on from where the splash stopped
        List<String> first = rowIds(home);
        // The list goes on from video 5, the first one not in the strip.
        assertEquals(app.videos.get(5).getVideoId(), first.get(0));
        // Fetches the next page from the feed; the wait runs the main looper until more than five
        // rows appear.
        home.loadMoreVideos();
        waitUntil("the next page", () -> rowIds(home).size() > 5);
        List<String> all = rowIds(home);
        // The feed's last id on the next page.
        assertEquals("518000111", all.get(all.size() - 1));
        // The rows plus the five featured ids make up the set. The sizes match only if nothing
        // repeats: for example, 10 rows must give 15 distinct ids.
        HashSet<String> seen = new HashSet<String>(all);
        for (int i = 0; i < 5; i++) {
            seen.add(app.videos.get(i).getVideoId());
        }
        assertEquals("no video is shown twice", all.size() + 5, seen.size());
    }

    @Test
    public void landscapeHidesTheFeaturedStrip() {
        // Set before launch so that the homepage is built in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        VideoApp_Homepage home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.featured_slider).getVisibility());

        Configuration portrait = new Configuration(home.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Passed straight to the activity, as the system does when it handles the change itself.
        home.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, home.findViewById(R.id.featured_slider).getVisibility());
    }

    @Test
    public void screenOpenedBeforeStartRedirectsThroughSplashUntilTheLimit() {
        // Built without launch, so the app has not loaded; the homepage starts the splash with
        // redirects 1 and finishes.
        VideoApp_Homepage early = Robolectric.buildActivity(VideoApp_Homepage.class).setup().get();
        Intent splash = shadowOf(early).getNextStartedActivity();
        assertEquals(VideoApp_SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, splash.getIntExtra("redirects", 0));
        assertTrue(early.isFinishing());

        // An incoming redirects count of 5 starts nothing and shows the error dialog.
        Intent fifth = new Intent(app, VideoApp_Homepage.class).putExtra("redirects", 5);
        VideoApp_Homepage last = Robolectric.buildActivity(VideoApp_Homepage.class, fifth).setup().get();
        assertEquals(null, shadowOf(last).getNextStartedActivity());
        assertEquals("Cannot initialize app.\nTry again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
