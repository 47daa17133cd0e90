package com.rentavio.guidecoc.feed;

import com.rentavio.guidecoc.VideoApp;
import com.rentavio.guidecoc.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDaoTest {

    /**
     * The application's own DAO is used, so these rows go to the same store the screens read.
     */
    private final FavoritesDao favorites = ((VideoApp) RuntimeEnvironment.getApplication()).favorites;

    private static Video video(String type, String id) {
        return Video.create(type, id, "title " + id, "desc " + id, "http://127.0.0.1/" + id, "http://127.0.0.1/t/" + id);
    }

    @Test
    public void favouritesAreKeyedByIdAndType() {
        Video fiveMin = video("FiveMinVideo", "1");
        // The id matches the one above but the type differs. Favourites are keyed by both, so both
        // entries are kept.
        Video youtube = video("YouTubeVideo", "1");
        favorites.add(fiveMin);
        favorites.add(youtube);

        assertTrue(favorites.isFavorite(fiveMin));
        assertTrue(favorites.exists("1", "YouTubeVideo"));
        assertFalse(favorites.exists("1", "DailyMotionVideo"));
        assertFalse(favorites.exists("2", "FiveMinVideo"));

        favorites.remove(fiveMin);
        assertFalse(favorites.isFavorite(fiveMin));
        assertTrue(favorites.isFavorite(youtube));

        List<Video> stored = favorites.getFavorites(0, 10);
        assertEquals(1, stored.size());
        Video back = stored.get(0);
        // The stored type decides which Video subclass is read back.
        assertEquals(youtube.getClass(), back.getClass());
        assertEquals("1", back.getVideoId());
        assertEquals("title 1", back.getTitle());
        assertEquals("desc 1", back.getDescription());
        assertEquals("http://127.0.0.1/1", back.getUrl());
        assertEquals("http://127.0.0.1/t/1", back.getThumbnailUrl());
    }

    @Test
    public void getFavoritesPagesByOffsetAndPageSize() {
        Set<String> all = new HashSet<String>();
        String[] types = {"FiveMinVideo", "YouTubeVideo", "DailyMotionVideo"};
        for (int i = 0; i < 7; i++) {
            // i % 3 cycles the types 0,1,2,0,1,2,0, giving three FiveMin, two YouTube and two
            // DailyMotion entries.
            Video v = video(types[i % 3], "v" + i);
            favorites.add(v);
            all.add(v.getType() + ":" + v.getVideoId());
        }

        List<Video> first = favorites.getFavorites(0, 3);
        List<Video> second = favorites.getFavorites(3, 3);
        // Offset 6 with page size 3 returns the single entry left of seven.
        List<Video> third = favorites.getFavorites(6, 3);
        assertEquals(3, first.size());
        assertEquals(3, second.size());
        assertEquals(1, third.size());
        // An offset equal to the count gives an empty page. This holds only while the store has
        // just these seven entries.
        assertEquals(0, favorites.getFavorites(7, 3).size());

        Set<String> seen = new HashSet<String>();
        List<Video> pages = new ArrayList<Video>(first);
        pages.addAll(second);
        pages.addAll(third);
        for (Video v : pages) {
            // Set.add returns false on a repeat, so an entry on two pages fails with its id.
            assertTrue("twice: " + v.getVideoId(), seen.add(v.getType() + ":" + v.getVideoId()));
            // The type string must match the class name of the rebuilt video.
            assertEquals(v.getType(), v.getClass().getSimpleName());
        }
        assertEquals(all, seen);
    }
}
