package com.rentavio.guidecoc;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

    @Test
    public void launcherLoadsSettingsAndVideosThenOpensHomepage() {
        VideoApp_Homepage home = launch();
        assertTrue(app.loaded);
        assertEquals(10, app.videos.size());
        assertEquals("Video Cooking Guide", ((TextView) home.findViewById(R.id.top_menu_title)).getText().toString());
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.featured_videos_wrapper)).getChildCount());
    }
}
