/*
 * Plays one video from its URL in a landscape VideoView, with an overlaid bar for adding or
 * removing it from favorites. onCreate reads the video from the intent and sets listeners on the
 * view for prepared, error and completion events. It then shows whichever favorite button matches
 * the current favorite state. The two buttons swap visibility with each other and update the
 * application's favorites store. Any touch shows the bar, and it hides five seconds after the
 * latest show. The hiding uses a background thread, a main-thread handler and a shared counter, so
 * only the newest request hides the bar.
 */
package com.rentavio.guidecoc.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.models.Video;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_VideoFiveMin extends BaseActivity {

    private VideoView videoView;
    private Video video = null;
    /**
     * This is read from app.favorites at start and flipped by the two buttons after the store call
     * succeeds.
     */
    private boolean favorited;
    /**
     * The handler is created during field setup on the thread that builds the activity. Its posts
     * from the sleeper thread therefore run where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Counts showFavoriteBar requests; each sleeper thread compares its own number against the
     * latest one.
     */
    private AtomicInteger hideRequestCount = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same restart guard as the other screens: nothing is built until the splash has set
        // app.loaded.
        if (!app.loaded) {
            restart();
        } else {
            setContentView(R.layout.activity_video_app__video);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            final View favoriteView = findViewById(R.id.videos_favorite);
            final View removeFavoriteView = findViewById(R.id.videos_remove_favorites);
            try {
                // The whole setup sits in one try, so an exception is logged instead of ending
                // onCreate early. If the video extra is null, no player listeners are set and
                // favorited stays false, so the add button is shown.
                video = getIntent().getParcelableExtra("video");
                if (video != null) {
                    String url = video.getUrl();
                    Log.e("video url", url);
                    favorited = app.favorites.isFavorite(video);

                    videoView = (VideoView)findViewById(R.id.videoView1);
                    MediaController mediaController = new MediaController(this);
                    mediaController.setAnchorView(videoView);

                    Uri uri=Uri.parse(url);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(uri);
                    // start is called before preparation finishes. The preloader is made visible
                    // right after, and the prepared listener hides it.
                    videoView.start();
                    final View preloader = findViewById(R.id.videoPreloader);
                    preloader.setVisibility(View.VISIBLE);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // hide preloader
                            preloader.setVisibility(View.GONE);
                        }
                    });
                    // Returning true marks the error as handled, so VideoView does not also call
                    // the completion listener for it.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e("video error!!!!!!!!!", "error event: ");
                            // message is logged, userMessage is shown in the dialog
                            String message = "";
                            String userMessage = "";
                            // what chooses the message shown to the user. Only a server death gets
                            // its own text; every other code reads "Unsupported format".
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                    message += "server died,";
                                    userMessage += "Server error";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                    message += "unknown,";
                                    userMessage += "Unsupported format";
                                    break;
                                default:
                                    message += "something else, ";
                                    userMessage += "Unsupported format";
                                    break;
                            }

                            // extra only adds detail to the logged text. For example, what=UNKNOWN
                            // with extra=MEDIA_ERROR_IO logs "unknown,io,".
                            switch (extra) {
                                case MediaPlayer.MEDIA_ERROR_IO:
                                    message += "io,";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                    message += "malformed,";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    message += "TO,";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                    message += "unsopported,";
                                    break;
                                default:
                                    message += "no extra, ";
                                    break;

                            }
                            Log.e("video error!!!!!!!!!", message);
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoApp_VideoFiveMin.this);
                            builder.setMessage(userMessage)
                                    .setTitle("Error")
                                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            // Closing the error dialog finishes the activity, leaving the player.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel (DialogInterface dialog) {
                                    dialog.dismiss();
                                    VideoApp_VideoFiveMin.this.finish();
                                }
                            });
                            dialog.show();
                            return true;
                        }
                    });
                    // When playback ends, the activity finishes and returns to the previous
                    // screen.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.e("video error!!!!!!!!!", "finish");

                            VideoApp_VideoFiveMin.this.finish();
                        }
                    });
                    // Returning false leaves the touch unconsumed, so the view and its media
                    // controller still receive it.
                    videoView.setOnTouchListener( new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            showFavoriteBar();
                            return false;
                        }
                    });

                }

                try {
                    JSONObject colors = app.getConfig().getJsonObjectOrDefault("colors", new JSONObject());
                    // Both buttons use the same color key. If it is missing, JSONException leaves
                    // both with their layout background.
                    favoriteView.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));
                    removeFavoriteView.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));
                } catch (JSONException e) {
                }

                // Exactly one of the two buttons starts out visible, matching favorited.
                if (favorited) {
                    removeFavoriteView.setVisibility(View.VISIBLE);
                } else {
                    favoriteView.setVisibility(View.VISIBLE);
                }

            }
            catch(Exception e)
            {
                Log.e("video error!!!!!!!!!!!!!!!", e.toString());
            }

            // The bar is shown once at start, so it appears and then hides after five seconds even
            // with no touch.
            showFavoriteBar();
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View favorite) {
                    try {

                        // Views and the flag change only after add returns. If it throws, nothing
                        // swaps and the failure toast is shown.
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
                        // As with adding, the buttons swap only if remove returns normally.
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
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Each call shows the bar and starts a thread that takes the next counter value, sleeps 5000
     * ms, and hides the bar only if no later call has raised the counter. For example, calls at 0
     * s and 3 s take ids 1 and 2. The first thread wakes at 5 s, sees 2 and does nothing; the
     * second hides the bar at 8 s.
     */
    private void showFavoriteBar() {
        findViewById(R.id.favorite_container).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                int requestId = hideRequestCount.incrementAndGet();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {}
                // An interrupted sleep still reaches this check, so the bar can hide early only if
                // no newer request exists.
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
    public void onBackPressed() {
        // videoView is null when setup never reached it; the catch covers that before finishing.
        try {
            videoView.pause();
        }
        catch(Exception e) {
            // just in case
        }
        this.finish();
    }
}
