/*
 * Starts the app: gets the configuration, applies settings from it, makes sure the home videos are
 * loaded, then opens the homepage. onCreate reuses a configuration that is already ready on the
 * application and calls onSuccess directly. Otherwise it starts an asynchronous load with this
 * activity as the callback. onSuccess sets up the feed classes and the splash gradient, then
 * either loads home videos or, if the application already holds some, goes straight to the
 * homepage. Both failure paths show a dialog, and closing it finishes the activity.
 */
package com.rentavio.guidecoc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.c.appterminator.AppTerminator;
import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.VideoApp;
import com.rentavio.guidecoc.feed.DailyMotionFeed;
import com.rentavio.guidecoc.feed.FiveMinFeed;
import com.rentavio.guidecoc.feed.VideoFeed;
import com.rentavio.guidecoc.feed.YouTubeFeed;
import com.rentavio.guidecoc.models.Video;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_SplashScreen extends Activity implements AppTerminator.Callback {
    private VideoFeed homeVideoLoader;
    private VideoApp app = null;
    private AppTerminator configLoader = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_app__main);

        app = (VideoApp) getApplication();
        configLoader = app.getConfig(false);
        // With a ready configuration, onSuccess runs right inside onCreate and no load is started.
        if (configLoader != null && configLoader.isReady()) {
            onSuccess();
        } else {
            configLoader = new AppTerminator(getAssets());
            configLoader.setCallback(this);
            configLoader.loadAsync();
            // The loader is registered on the application before it finishes loading, so a later
            // onCreate finds it and skips the load once it reports ready.
            app.setConfig(configLoader);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadHomeVideos() {
        homeVideoLoader = VideoFeed.create(configLoader.getString("home", "http://api.5min.com/category/food/Italian/videos.json"));
        // The first request asks for the regular and featured counts together; with both defaults
        // that is 10 + 10 = 20 videos.
        homeVideoLoader.setPageSize(configLoader.getInt("num_of_videos", 10) + configLoader.getInt("num_featured_videos", 10));

            homeVideoLoader.setOrder("featured");

            homeVideoLoader.setListener(new VideoFeed.FeedListener() {
                @Override
                public void onVideosLoaded(ArrayList<Video> videos) {
                    if (videos != null && videos.size() > 0) {
                        // The videos and loaded count are kept on the application. onSuccess
                        // checks them on later runs to skip reloading.
                        app.videos = videos;
                        app.homeVideosPage = homeVideoLoader.getLoadedCount();
                        goToHomepage();
                    } else {
                        // A null or empty result shows an error. Close cancels the dialog, and the
                        // cancel listener finishes the activity, so the splash doesn't stay on
                        // screen empty.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoApp_SplashScreen.this);
                        builder.setMessage("Cannot load videos!")
                                .setTitle("Error")
                                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel (DialogInterface dialog) {
                                dialog.dismiss();
                                VideoApp_SplashScreen.this.finish();
                            }
                        });
                        try {
                            dialog.show();
                        } catch (Exception ex) {

                        }

                    }
                }
            });
            homeVideoLoader.load();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onSuccess() {
        // The configuration can report back after the activity is finishing. In that case nothing
        // is set up and no navigation happens.
        if (isFinishing()) {
            return;
        }
        try {
            FiveMinFeed.setSessionId(configLoader.getString("sid", "577"));
            YouTubeFeed.setApiKey(configLoader.getString("youtube_api_key", "fake"));
            DailyMotionFeed.initialize("blabla");
            // A missing colors object yields an empty one. getString then throws JSONException,
            // which skips only the gradient; the video step below still runs.
            JSONObject colors = configLoader.getJsonObjectOrDefault("colors", new JSONObject());
            int[] colorRange = new int[2];
            colorRange[0] = Color.parseColor(colors.getString("splashscreen_gradient_start"));
            colorRange[1] = Color.parseColor(colors.getString("splashscreen_gradient_end"));

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorRange);
            // The radial gradient spreads from the start color to the end color over a 400-pixel
            // radius.
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius(400);
            RelativeLayout container = (RelativeLayout)findViewById(R.id.splashscreen_container);
            container.setBackgroundDrawable(gradientDrawable);
        } catch (JSONException exc) {
            // nothing
        }
        // Videos already held by the application skip the network request.
        if (app.videos == null || app.videos.size() == 0) {
            loadHomeVideos();
        } else {
            goToHomepage();
        }
    }

    @Override
    public void onFailure() {
        // This uses the same finishing guard as onSuccess, so no dialog is shown for a screen that
        // is going away.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Cannot init config!")
                .setTitle("Error")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface dialog) {
                dialog.dismiss();
                VideoApp_SplashScreen.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Setting app.loaded lets the other screens, which restart when it is false, build their
     * content. The redirect count goes up by one each pass, so a first launch with no extra hands
     * 1 to the homepage. CLEAR_TOP plus finish keeps the splash out of the back stack.
     */
    public void goToHomepage() {
        app.loaded = true;
        Log.i("redirect", "from splash with count " + getIntent().getIntExtra("redirects", 0));
        Intent intent = new Intent(this, VideoApp_Homepage.class);
        intent.putExtra("redirects", getIntent().getIntExtra("redirects", 0) + 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        VideoApp_SplashScreen.this.finish();
    }

}
