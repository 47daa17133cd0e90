/*
 * Stand-in for the YouTube player API's view: no video is played. initialize() succeeds at once
 * with a player that keeps the id it is asked to load and drops it when released.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private String loadedVideoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void a(String videoId) {
                loadedVideoId = videoId;
            }

            @Override
            public void a() {
                loadedVideoId = null;
            }
        }, false);
    }

    /** The id the player holds, null before a load and after a release. */
    public String getLoadedVideoId() {
        return loadedVideoId;
    }
}
