/*
 * Checks favorites across screens. Adding a video in the player flips its add and remove buttons
 * and shows a toast. After that, the favorites screen lists the video, and homepage rows mark only
 * favourite videos with an icon. Removing the video in the same player clears it from
 * app.favorites. A second test fills the favorites store directly and scrolls the favorites screen
 * to its bottom to page through it.
 */
package com.rentavio.guidecoc;

import android.content.Intent;
import android.view.View;

import com.rentavio.guidecoc.activities.VideoApp_Favorites;
import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.activities.VideoApp_VideoFiveMin;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.widgets.ObservableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppRun {

    @Test
    public void playerAddsTheVideoThatTheFavoritesScreenAndListRowsThenShow() {
        VideoApp_Homepage home = launch();
        // Index 7 of the ten loaded videos; the homepage list, which starts at index 5, also shows
        // it.
        Video video = app.videos.get(7);
        // The player is opened directly with the Video as its extra.
        VideoApp_VideoFiveMin player = open(new Intent(app, VideoApp_VideoFiveMin.class).putExtra("video", video));
        View add = player.findViewById(R.id.videos_favorite);
        View remove = player.findViewById(R.id.videos_remove_favorites);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals("Video saved to favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, add.getVisibility());

        // The homepage from launch is still live, so its top bar can take the tap.
        tap(home, "Favorites");
        VideoApp_Favorites favorites = open(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList(video.getVideoId()), rowIds(favorites));
        assertEquals(View.VISIBLE, row(favorites, video.getVideoId()).findViewById(R.id.favorite_icon).getVisibility());

        // A fresh homepage marks the favourite row, while the row of video 6 stays unmarked.
        VideoApp_Homepage again = open(new Intent(app, VideoApp_Homepage.class));
        assertEquals(View.VISIBLE, row(again, video.getVideoId()).findViewById(R.id.favorite_icon).getVisibility());
        assertEquals(View.GONE, row(again, app.videos.get(6).getVideoId()).findViewById(R.id.favorite_icon).getVisibility());

        // Removed through the player that is still open from earlier.
        remove.performClick();
        assertEquals("Video removed from favorites.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.favorites.isFavorite(video));
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void favoritesScreenListsAPageAtATime() throws Exception {
        launch();
        // Changed after launch and before the favorites screen opens, so a page of two applies to
        // that screen.
        settings().put("num_of_videos", 2);
        for (Video video : app.videos.subList(0, 5)) {
            app.favorites.add(video);
        }
        VideoApp_Favorites favorites = open(new Intent(app, VideoApp_Favorites.class));
        assertEquals(2, rowIds(favorites).size());
        ObservableScrollView scroll = (ObservableScrollView) favorites.findViewById(R.id.videos_scroll);
        // A y offset equal to the content height minus the viewport height is the bottom of the
        // scroll. Each call adds a page, so five favourites grow from 2 rows to 4, and then to 5
        // with a last page of one.
        favorites.onScrollChanged(scroll, 0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight(), 0, 0);
        assertEquals(4, rowIds(favorites).size());
        favorites.onScrollChanged(scroll, 0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight(), 0, 0);
        assertEquals(5, rowIds(favorites).size());
        assertTrue(rowIds(favorites).contains(app.videos.get(4).getVideoId()));
    }
}
