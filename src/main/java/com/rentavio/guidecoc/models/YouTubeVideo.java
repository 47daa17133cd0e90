/*
 * A YouTube video that sets type to its class name and opens VideoApp_VideoYoutube. It can also
 * replace its description with formatted view and like counts.
 */
package com.rentavio.guidecoc.models;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.rentavio.guidecoc.activities.VideoApp_VideoYoutube;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideo extends Video {

    protected YouTubeVideo(String videoId, String title, String desc, String url, String thumb) {
        super(videoId, title, desc, url, thumb);
        this.type = this.getClass().getSimpleName();
    }

    public void updateStats(JSONObject statistics) {
        try {
            // Both counts are read before the assignment, so a missing or non-integer key leaves
            // the old description untouched.
            description = "Views: " + formatCount(statistics.getInt("viewCount")) + "\n" +
                    "Likes: " + formatCount(statistics.getInt("likeCount"));
        } catch (JSONException e) {
        }

    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return VideoApp_VideoYoutube.class;
    }


    @SuppressLint("DefaultLocale")
    public static String formatCount(int count) {
        // Both thresholds are strict. 1500 gives "1.50k" and 2500000 gives "2.50m", but exactly
        // 1000000 gives "1000.00k" and 1000 stays "1000". The decimal mark follows the default
        // locale.
        if (count > 1000000)
            return String.format("%.2fm", ((double) count / 1000000));
        else if (count > 1000)
            return String.format("%.2fk", ((double) count / 1000));

        return Integer.toString(count);
    }
}
