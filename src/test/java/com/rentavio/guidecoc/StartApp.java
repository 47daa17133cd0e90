package com.rentavio.guidecoc;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test (its name keeps it out of the test run): starts the feed server and
 * the manifest's launcher under Robolectric, lets the splash finish and prints the homepage.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

    private static String text(ViewGroup item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void start() {
        // launch() returns once the homepage is filled, so everything printed below is already in
        // its views.
        VideoApp_Homepage home = launch();
        ViewGroup topBar = (ViewGroup) home.findViewById(R.id.top_menu_wrapper);
        System.out.println("== " + text(topBar, R.id.top_menu_title) + " ==");
        ViewGroup featured = (ViewGroup) home.findViewById(R.id.featured_videos_wrapper);
        System.out.println("Featured:");
        for (int i = 0; i < featured.getChildCount(); i++) {
            System.out.println("  " + text((ViewGroup) featured.getChildAt(i), R.id.featured_video_title));
        }
        System.out.println("Videos:");
        // Rows are printed in the order rowIds returns them, which is the on-screen order of the
        // list.
        for (String id : rowIds(home)) {
            System.out.println("  " + text((ViewGroup) row(home, id), R.id.video_title));
        }
    }
}
