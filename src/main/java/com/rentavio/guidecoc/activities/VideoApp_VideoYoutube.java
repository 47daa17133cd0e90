/*
 * Plays a video through the YouTube player library in landscape, with the same favorite bar
 * behaviour as the direct-URL player. onCreate reads the video from the intent and initializes the
 * player view with the configured key. If initialization fails, it offers the store page for the
 * YouTube app and finishes either way. The player object arrives asynchronously and is kept in a
 * field so onBackPressed can reach it. The favorite buttons swap with each other and update the
 * application favorites store. A counter shared with sleeper threads hides the bar five seconds
 * after the latest showFavoriteBar call.
 */
package com.rentavio.guidecoc.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.VideoApp;
import com.rentavio.guidecoc.models.Video;
import com.google.a.a.a.ac;
import com.google.a.a.a.q;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_VideoYoutube extends YouTubeBaseActivity {

    private Video video;
    private YouTubePlayerView youtubePlayerView;
    /**
     * This activity does not extend BaseActivity, so it fetches the application itself in
     * onCreate.
     */
    private VideoApp app;
    private boolean favorited;
    /**
     * Stays null until initialization succeeds; onBackPressed checks for that.
     */
    private YouTubePlayer youtubePlayer = null;
    private Handler handler = new Handler();
    private AtomicInteger hideRequestCount = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (VideoApp) getApplication();
        // The restart goes through BaseActivity's static helper, since this class does not inherit
        // it.
        if (!app.loaded) {
            BaseActivity.restartWithRedirect(this);
        } else {
            setContentView(R.layout.activity_video_app__video_youtube);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            final View favoriteView = findViewById(R.id.videos_favorite);
            final View removeFavoriteView = findViewById(R.id.videos_remove_favorites);

            video = getIntent().getParcelableExtra("video");
            // Decides which favorite button starts out visible below.
            favorited = app.favorites.isFavorite(video);

            Log.e("video url", video.getUrl());

            String youtubeApiKey = app.getConfig().getString("youtube_api_key", "fake");
            youtubePlayerView = (YouTubePlayerView) findViewById(R.id.player);
            // Initialization reports back asynchronously through one of the two callbacks below.
            youtubePlayerView.initialize(youtubeApiKey, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    VideoApp_VideoYoutube.this.youtubePlayer = youTubePlayer;
                    // The video id is passed only on a fresh initialization. A restored player
                    // keeps its own state.
                    if (!wasRestored) {
                        youTubePlayer.a(video.getVideoId());
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoApp_VideoYoutube.this);
                    builder.setMessage("Youtube app is needed. Press yes if you want to install it")
                            .setTitle("Oops!")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The market: link is tried first. If no activity can handle
                                    // it, the same package id is appended to the store URL from
                                    // resources.
                                    try {
                                        intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException exc) {
                                        intent.setData(Uri.parse(getString(R.string.playstore_url) + "?id=com.google.android.youtube"));
                                        startActivity(intent);
                                    }
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    // Yes and No both cancel the dialog, so the activity finishes after either
                    // choice.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel (DialogInterface dialog) {
                            dialog.dismiss();
                            VideoApp_VideoYoutube.this.finish();
                        }
                    });
                    dialog.show();

                    // Initialization failed!

                }
            });
            // Here a click, not a touch listener as in the direct-URL player, brings the favorite
            // bar back.
            youtubePlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    showFavoriteBar();
                }
            });


            try {
                JSONObject colors = app.getConfig().getJsonObjectOrDefault("colors", new JSONObject());
                // Both buttons share one color key. If it is missing, JSONException leaves the
                // layout defaults.
                favoriteView.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));
                removeFavoriteView.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));
            } catch (JSONException e) {
            }

            // Exactly one of the two buttons starts out visible.
            if (favorited) {
                removeFavoriteView.setVisibility(View.VISIBLE);
            } else {
                favoriteView.setVisibility(View.VISIBLE);
            }


            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View favorite) {
                    try {

                        // The buttons swap only after add returns; if it throws, only the failure
                        // toast appears.
                        app.favorites.add(video);
                        favorite.setVisibility(View.GONE);
                        favorited = true;
                        removeFavoriteView.setVisibility(View.VISIBLE);
                        Toast.makeText(favorite.getContext(), "Video saved to favorites.", Toast.LENGTH_SHORT).show();
                    } catch (Exception exc) {
                        Toast.makeText(favorite.getContext(), "Couldn't save to favorites.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            removeFavoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View remove) {
                    try {
                        // Likewise, a failed remove leaves the views and favorited unchanged.
                        app.favorites.remove(video);
                        remove.setVisibility(View.GONE);
                        favorited = false;

                        favoriteView.setVisibility(View.VISIBLE);
                        Toast.makeText(remove.getContext(), "Video removed from favorites.", Toast.LENGTH_SHORT).show();

                    } catch (Exception exc) {
                        Toast.makeText(remove.getContext(), "Couldn't remove from favorites.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The bar is shown at start so it appears once and then hides after five seconds.
            showFavoriteBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
       super.onPause();
    }

    /**
     * Each call shows the bar, and its thread hides it after 5000 ms only if its id still equals
     * the counter. So only the latest of several quick calls hides the bar.
     */
    private void showFavoriteBar() {
        findViewById(R.id.favorite_container).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                int requestId = hideRequestCount.incrementAndGet();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {}
                if (requestId == hideRequestCount.get()) {
                    handler.post(new Runnable() {
                        public void run() {
                            findViewById(R.id.favorite_container).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The chained lookup may return null; the class name is passed to it only when it is not.
        ac tracker = q.a(this).a();
        if (tracker != null) {
            tracker.a(getClass().getName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

   @Override
    public void onBackPressed() {
        // The player is null if initialization never succeeded, and then the activity just
        // finishes.
        if (youtubePlayer != null) {
            youtubePlayer.a();
        }
        this.finish();
    }
}
