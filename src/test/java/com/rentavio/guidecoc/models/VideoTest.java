package com.rentavio.guidecoc.models;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void typeNameSelectsSubclassInCreateAndParcel() {
        Class<?>[] types = {FiveMinVideo.class, YouTubeVideo.class, DailyMotionVideo.class};
        for (Class<?> type : types) {
            String name = type.getSimpleName();
            Video video = Video.create(name, "id-" + name, "title " + name, "desc " + name,
                    "http://127.0.0.1/" + name, "http://127.0.0.1/thumb/" + name);
            assertEquals(type, video.getClass());
            assertEquals(name, video.getType());

            Parcel parcel = Parcel.obtain();
            video.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Video copy = Video.CREATOR.createFromParcel(parcel);
            parcel.recycle();

            assertEquals(type, copy.getClass());
            assertEquals(name, copy.getType());
            assertEquals("id-" + name, copy.getVideoId());
            assertEquals("title " + name, copy.getTitle());
            assertEquals("desc " + name, copy.getDescription());
            assertEquals("http://127.0.0.1/" + name, copy.getUrl());
            assertEquals("http://127.0.0.1/thumb/" + name, copy.getThumbnailUrl());
        }
        assertNull(Video.create("VimeoVideo", "1", "t", "d", "u", "th"));
        assertNull(Video.create(null, "1", "t", "d", "u", "th"));
    }

    @Test
    public void parsersReadEachApisShape() throws Exception {
        Video dm = Video.parseDailyMotion(new JSONObject("{id:'x8tr001', title:'Markets',"
                + "description:'Spices &amp; lanterns in the old <b>medina</b>.', url:'http://127.0.0.1:18089/video/x8tr001',"
                + "thumbnail_url:'http://127.0.0.1:18089/thumbs/x8tr001.png'}"));
        assertEquals(DailyMotionVideo.class, dm.getClass());
        assertEquals("Spices & lanterns in the old medina.", dm.getDescription());
        assertEquals("http://127.0.0.1:18089/video/x8tr001", dm.getUrl());
        assertEquals("http://127.0.0.1:18089/thumbs/x8tr001.png", dm.getThumbnailUrl());

        String thumbnails = "thumbnails:{medium:{url:'http://127.0.0.1/t.png'}}";
        YouTubeVideo search = Video.parseYouTube(new JSONObject(
                "{id:{videoId:'abc'}, snippet:{title:'Found', description:'d', " + thumbnails + "}}"));
        assertEquals("abc", search.getVideoId());
        assertEquals("d", search.getDescription());
        assertEquals("http://127.0.0.1/t.png", search.getThumbnailUrl());

        // Playlist items carry a string id; the video id is in snippet.resourceId.
        YouTubeVideo playlistItem = Video.parseYouTube(new JSONObject(
                "{id:'PLitem0001', snippet:{title:'Listed', resourceId:{videoId:'xyz'}, " + thumbnails + "}}"));
        assertEquals("xyz", playlistItem.getVideoId());
        assertEquals("YouTubeVideo", playlistItem.getType());
        assertEquals("", playlistItem.getDescription());
        assertEquals("not-available-yet (id: xyz)", playlistItem.getUrl());
    }

    @Test
    public void youTubeStatsReplaceDescriptionWithFormattedCounts() throws Exception {
        assertEquals("999", YouTubeVideo.formatCount(999));
        assertEquals("1000", YouTubeVideo.formatCount(1000));
        assertEquals("1.00k", YouTubeVideo.formatCount(1001));
        assertEquals("1.50k", YouTubeVideo.formatCount(1500));
        assertEquals("1000.00k", YouTubeVideo.formatCount(1000000));
        assertEquals("1.00m", YouTubeVideo.formatCount(1000001));
        assertEquals("2.50m", YouTubeVideo.formatCount(2500000));

        YouTubeVideo video = (YouTubeVideo) Video.create("YouTubeVideo", "abc", "t", "original", "u", "th");
        // Counts missing: the description stays.
        video.updateStats(new JSONObject().put("viewCount", "1500"));
        assertEquals("original", video.getDescription());
        // The API sends the counts as strings.
        video.updateStats(new JSONObject().put("viewCount", "1500").put("likeCount", "12"));
        assertEquals("Views: 1.50k\nLikes: 12", video.getDescription());
    }
}
