/*
 * Gives a video the type "DailyMotionVideo" and names VideoApp_DailyMotionVideo as the activity
 * that plays it.
 */
package com.rentavio.guidecoc.models;

import android.app.Activity;

import com.rentavio.guidecoc.activities.VideoApp_DailyMotionVideo;

public class DailyMotionVideo extends Video {

    protected DailyMotionVideo(String videoId, String title, String desc, String url, String thumb) {
        super(videoId, title, desc, url, thumb);
        // The type is read from the runtime class, so a subclass would record its own simple name.
        this.type = this.getClass().getSimpleName();
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return VideoApp_DailyMotionVideo.class;
    }
}
