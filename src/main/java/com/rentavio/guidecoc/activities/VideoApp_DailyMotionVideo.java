/*
 * Plays one Dailymotion video in landscape from the Video passed in the intent under "video", and
 * lets the user add it to or remove it from favorites. Touching the player shows the favorite
 * buttons, and a background timer hides them five seconds later, using hideRequestCount so only
 * the newest timer acts. On back, a ready after_interstitial Waterfall is shown and the screen
 * finishes when onNotReady is called; otherwise the normal back action runs. The player is
 * released on back, and from Honeycomb on it is paused and resumed with the activity.
 */
package com.rentavio.guidecoc.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.b.a.waterfall.Waterfall;
import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.VideoApp;
import com.rentavio.guidecoc.dailymotion.DMWebVideoView;
import com.rentavio.guidecoc.models.Video;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_DailyMotionVideo extends BaseActivity implements Waterfall.WaterfallListener {

	protected Waterfall waterfall;
	private VideoApp videoApp;
	private DMWebVideoView videoView;
	private Video video;
	/**
	 * Whether the shown video is a favorite; both click handlers update it together with which
	 * button is visible.
	 */
	private boolean isFavorite;
	private Handler handler = new Handler();
	/**
	 * Counts showFavoriteContainer calls; each hide timer keeps the number it drew and hides only
	 * if no later call has raised it.
	 */
	private AtomicInteger hideRequestCount = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application cast to VideoApp; its loaded flag decides whether the screen is built or
		// restartWithRedirect runs.
		videoApp = (VideoApp) getApplication();

		if (videoApp.loaded) {
			setContentView(R.layout.activity_video_app__video_dailymail);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			final View favoriteButton = findViewById(R.id.videos_favorite);
			final View removeButton = findViewById(R.id.videos_remove_favorites);

			video = getIntent().getParcelableExtra("video");
			isFavorite = videoApp.favorites.isFavorite(video);

			Log.d("video url", "playing video url: " + video.getUrl());
			String videoId = video.getVideoId();
			Log.d("video url", "playing video id: " + videoId);
			Log.d("video url", "playing video thumb: " + video.getThumbnailUrl());
			Log.d("video url", "playing video id: " + video.getDescription());

			videoView = (DMWebVideoView) findViewById(R.id.dmWebVideoView);
			videoView.setVideoId(videoId);

			videoView.setAutoPlay(true);
			videoView.setAllowAutomaticNativeFullscreen(true);

			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showFavoriteContainer();
					// Returning false leaves the touch to the player, so it still reacts to the
					// tap.
					return false;
				}
			});

			try {
				JSONObject colors = videoApp.getConfig().getJsonObjectOrDefault("colors", new JSONObject());
				favoriteButton.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));
				removeButton.setBackgroundColor(Color.parseColor(colors.getString("favorite_btn_bg")));

			} catch (JSONException e) {
			}

			// Only the button matching the current favorite state is made visible here.
			if (isFavorite) {
				removeButton.setVisibility(View.VISIBLE);
			} else {
				favoriteButton.setVisibility(View.VISIBLE);
			}

			favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// If add throws, the buttons and isFavorite stay as they were and an error
						// toast is shown instead.
						videoApp.favorites.add(video);
						v.setVisibility(View.GONE);
						isFavorite = true;

						removeButton.setVisibility(View.VISIBLE);

						Toast.makeText(v.getContext(), "Video saved to favorites.", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "Couldn't save to favorites.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						videoApp.favorites.remove(video);
						v.setVisibility(View.GONE);
						isFavorite = false;

						favoriteButton.setVisibility(View.VISIBLE);

						Toast.makeText(v.getContext(), "Video removed from favorites.", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "Couldn't remove from favorites.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			showFavoriteContainer();

			try {
				// If the constructor throws, for example without an after_interstitial object,
				// waterfall stays null and back takes the normal path.
				waterfall = new Waterfall(this, config.getJsonObject("after_interstitial"));
				waterfall.setListener(this);
				waterfall.tryLoad();
			} catch (Exception e) {
			}
		} else {
			restartWithRedirect(this);
		}

	}

	// Shows the favorite buttons and hides them again after 5 seconds without further touches
	private void showFavoriteContainer() {

		findViewById(R.id.favorite_container).setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The id is taken inside the thread, so each call gets its own; e.g. touches at 0
				// s and 3 s get ids 1 and 2, the first timer wakes at 5 s, sees 2 and does
				// nothing, and the second hides the buttons at 8 s.
				int requestId = hideRequestCount.incrementAndGet();

				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
				}

				if (requestId == hideRequestCount.get()) {
					// Views can only be changed on the UI thread, so the hide is posted through
					// the handler made when the activity was constructed.
					handler.post(new Runnable() {
						@Override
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

		// The player is released on both paths; with the interstitial shown, the activity stays
		// open until onNotReady finishes it.
		if (waterfall != null && waterfall.isReady()) {
			waterfall.show();
			
			videoView.release(VideoApp_DailyMotionVideo.this);
		} else {
			super.onBackPressed();
			
			videoView.release(VideoApp_DailyMotionVideo.this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {

		super.onPause();

		// The player's onPause and onResume are only called from Honeycomb on, matching the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			videoView.onPause();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {

		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			videoView.onResume();
		}

		// Loads again each time the screen returns, so an interstitial can be ready for the next
		// back press.
		if (waterfall != null) {
			waterfall.tryLoad();
		}
	}

	@Override
	protected void onDestroy() {
		if (waterfall != null) {
			waterfall.reset();
		}

		super.onDestroy();
	}

	/**
	 * The after_interstitial shown on back has been hidden, so the screen is left.
	 */
	@Override
	public void onNotReady() {
		finish();
	}

	@Override
	public void onFailed(int error, String message) {

	}

	@Override
	public void onLoaded() {

	}

	@Override
	public void onShown() {

	}
}
