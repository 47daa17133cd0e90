/* Stand-in for the YouTube player API's player: a(videoId) loads a video, a() releases it. */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void a(String videoId);

    void a();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
