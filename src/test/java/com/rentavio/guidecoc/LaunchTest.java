/*
 * Checks the splash path from the manifest's launcher to the homepage. It covers the loaded
 * settings, the ten videos, the title and the five featured items. It also covers the two
 * failures, an empty video feed and a failed settings load: each shows its dialog, and cancelling
 * the dialog finishes the splash.
 */
package com.rentavio.guidecoc;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.activities.VideoApp_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

    @Test
    public void launcherLoadsSettingsAndVideosThenOpensHomepage() {
        VideoApp_Homepage home = launch();
        // The local feed serves ten videos.
        assertTrue(app.loaded);
        assertEquals(10, app.videos.size());
        assertEquals("Video Cooking Guide", ((TextView) home.findViewById(R.id.top_menu_title)).getText().toString());
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.featured_videos_wrapper)).getChildCount());
    }

    /**
     * Cancelling the latest dialog must lead the splash to finish, which is waited for while the
     * main looper runs.
     */
    private static void assertErrorClosesSplash(VideoApp_SplashScreen splash, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        waitUntil("the splash to close", splash::isFinishing);
    }

    @Test
    public void unreadableSettingsOrNoVideosEndOnAnErrorDialog() throws Exception {
        // Points the home feed at a category with no videos before the splash is built.
        settings().put("home", "http://127.0.0.1:18089/api.5min.com/category/nothing/videos.json");
        VideoApp_SplashScreen empty = Robolectric.buildActivity(VideoApp_SplashScreen.class).setup().get();
        // The message is checked as well, not only that some dialog exists.
        waitUntil("the empty feed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Cannot load videos!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertErrorClosesSplash(empty, "Cannot load videos!");
        // After the error, no homepage is started.
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Only created, and then onFailure is called directly to give the settings-failure path.
        VideoApp_SplashScreen splash = Robolectric.buildActivity(VideoApp_SplashScreen.class).create().get();
        splash.onFailure();
        assertErrorClosesSplash(splash, "Cannot init config!");
    }
}
