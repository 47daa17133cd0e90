/*
 * Builds the home screen from app.videos: the first num_featured_videos go into a horizontal
 * featured strip and the rest into the inherited scrolling list, while later pages come from a
 * VideoFeed on the config home URL. seenKeys holds type_videoId for every video shown, so the
 * overridden addVideos drops any video that turns up again. The loading flag guards against
 * overlapping page requests, and a layout check fetches more when the list fits on screen. If the
 * app is not loaded or has no videos it restarts, and after more than four redirects it shows an
 * error dialog instead.
 */
package com.rentavio.guidecoc.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.b.a.waterfall.Waterfall;
import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.feed.VideoFeed;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.widgets.ObservableScrollView;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_Homepage extends BaseVideoListActivity {

	private VideoFeed feed;
	/**
	 * Keys of the form type_videoId for all videos on screen, featured ones included.
	 */
	private HashSet<String> seenKeys = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout is set on both paths, so the error dialog path also has a content view.
		setContentView(R.layout.activity_video_app__homepage);

		if (app.loaded && app.videos != null && app.videos.size() != 0) {

			try {
				setupTopMenu();
			} catch (JSONException e) {
			}

			// The splash takes the app name from config, and once it is hidden a MobileCore
			// interstitial is shown.
			StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.OCEAN)
					.setAppName(config.getString("title", "Video App")).setLogo(R.drawable.ic_launcher) // icon
					.setOrientation(SplashConfig.Orientation.PORTRAIT), new AdPreferences(), new SplashHideListener() {

				@Override
				public void splashHidden() {
					MobileCore.showInterstitial(VideoApp_Homepage.this, null);
				}
			});

			ArrayList<Video> videos = app.videos;
			ArrayList<Video> rest = new ArrayList<Video>();
			ArrayList<Video> featured = new ArrayList<Video>();

			try {
				// interstitial is inherited; if building it throws, for example without a
				// before_interstitial object, it is not assigned here and clicks only open the
				// player.
				interstitial = new Waterfall(this, config.getJsonObject("before_interstitial"));
				interstitial.setListener(this);
				interstitial.tryLoad();
			} catch (Exception e) {
			}

			// With 25 videos and num_featured_videos 10, indexes 0 to 9 become featured and 10 to
			// 24 go to rest; with 6 videos all are featured and rest is empty. i carries over into
			// the second loop.
			int featuredCount = config.getInt("num_featured_videos", 10);
			int i = 0;
			for (int end = Math.min(featuredCount, videos.size()); i < end; i++) {
				// Featured keys are recorded first, so later feed pages that repeat a featured
				// video drop it.
				seenKeys.add(videos.get(i).getType() + "_" + videos.get(i).getVideoId());
				featured.add(videos.get(i));
			}
			for (int end = videos.size(); i < end; i++) {
				rest.add(videos.get(i));
			}

			feed = VideoFeed.create(config.getString("home", "http://api.5min.com/category/food/Italian/videos.json"));

			feed.setPageSize(videosPerPage);
			feed.setLoadedCount(app.homeVideosPage);
			feed.setListener(new VideoFeed.FeedListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onVideosLoaded(final ArrayList<Video> videos) {
					addVideos(videos, false);

					loading = false;

					// videos.size() counts the page before duplicates are filtered, so a page made
					// up only of repeats still runs the fit-on-screen check below.
					if (videos.size() > 0) {
						final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.videos_scroll);
						scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								if (scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
									loadMoreVideos();
								}

								scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});
					}
				};
			});

			try {
				addVideos(rest, false);
				addFeaturedVideos(featured, false);
			} catch (JSONException e) {
			}

			final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.videos_scroll);
			scrollView.setScrollViewListener(this);

			setupSearch();

			// Runs once after the first layout: if the initial list fits, e.g. content of 900 px
			// in a 1300 px view, the next page is fetched at once because no scroll could reach
			// the bottom.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					if (scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
						loadMoreVideos();
					}

					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			// redirects comes from the launching intent; counts from 0 to 4 restart, and 5 or more
			// show the dialog.
			if (getIntent().getIntExtra("redirects", 0) > 4) {
				// Open error dialog

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Cannot initialize app.\nTry again later.").setTitle("Error")
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();

				// The Close button cancels the dialog and back also cancels it, so both end here
				// and finish the activity.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						VideoApp_Homepage.this.finish();
					}
				});

				alert.show();
			} else {
				restart();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts and ends with onStart and onStop, using the key from
		// config.
		FlurryAgent.onStartSession(this, config.getString("flurry_key", "YOUR_FLURRY_API_KEY"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// Skips videos that are already shown (featured or loaded before)
	@Override
	protected void addVideos(ArrayList<Video> videos, boolean clearBefore) {
		// A video is kept only if its key is unseen, and the key is recorded at once, so repeats
		// within the same page are dropped too; e.g. a page a, b, a with a featured yields only b.
		// The type prefix keeps equal ids of different types apart.
		ArrayList<Video> filtered = new ArrayList<Video>();
		for (int i = 0; i < videos.size(); i++) {
			String key = videos.get(i).getType() + "_" + videos.get(i).getVideoId();

			if (!seenKeys.contains(key)) {
				filtered.add(videos.get(i));
				seenKeys.add(key);

				Log.d("Thumb URL after", "Dailymotion URL after " + videos.get(i).getThumbnailUrl());
			}
		}

		super.addVideos(filtered, clearBefore);
	}

	@SuppressWarnings("deprecation")
	protected void addFeaturedVideos(ArrayList<Video> videos, boolean clearBefore) throws JSONException {

		ViewGroup featuredVideosWrapper = (ViewGroup) findViewById(R.id.featured_videos_wrapper);

		for (int i = 0; i < videos.size(); i++) {

			Video video = videos.get(i);

			String thumbnailUrl = video.getThumbnailUrl();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout videoThumbView = (LinearLayout) inflater.inflate(R.layout.featured_video, featuredVideosWrapper, false);

			AQuery images = new AQuery(videoThumbView.findViewById(R.id.featured_video_thumbnail))
					.id(R.id.featured_video_thumbnail);
			images.image(thumbnailUrl);

			String videoTitle = video.getTitle();
			TextView featuredVideoTitle = ((TextView) videoThumbView.findViewById(R.id.featured_video_title));
			featuredVideoTitle.setText(videoTitle);

			try {
				// A missing gradient color key leaves the title on its layout background; the
				// gradient center at 0.35 moves the blend toward the top.
				JSONObject colors = config.getJsonObjectOrDefault("colors", new JSONObject());
				int[] gradColors = {Color.parseColor(colors.getString("featured_gradient_start")),
						Color.parseColor(colors.getString("featured_gradient_end"))};
				GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
				gradientDrawable.setGradientCenter(0.35f, 0f);
				featuredVideoTitle.setBackgroundDrawable(gradientDrawable);
			} catch (JSONException e) {
			}

			bindVideoClick(videoThumbView, video, false);

			featuredVideosWrapper.addView(videoThumbView);
		}

		// Hides the featured strip if the screen is already in landscape; onConfigurationChanged
		// shows or hides it on later turns.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.featured_slider).setVisibility(View.GONE);
		}
	}

	protected void bindVideoClick(LinearLayout videoThumbView, final Video video, Boolean showInterstitial) {

		videoThumbView.findViewById(R.id.featured_video_thumbnail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The interstitial is shown and the player is started in the same click;
				// getActivityClass picks the player screen, which reads the Video from the "video"
				// extra.
				if (interstitial != null) {
					interstitial.show();
				}
				Intent intent = new Intent(VideoApp_Homepage.this, video.getActivityClass());
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (interstitial != null) {
			interstitial.tryLoad();
		}

		updateFavoriteIcons();

		HorizontalScrollView featuredVideosScroll = (HorizontalScrollView) findViewById(R.id.featured_videos_scroll);
		// Returns the featured strip to its first item each time the screen comes back.
		featuredVideosScroll.scrollTo(0, 0);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.featured_slider).setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.featured_slider).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		// Loads the next page only when scrollY is exactly content height minus viewport height
		// and no load is running.
		if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
			if (!loading) {
				// Load more

				loadMoreVideos();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// startAppAd handles the back press first, then the normal back action runs.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onNotReady() {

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

	public void loadMoreVideos() {

		// loading stays true until onVideosLoaded clears it, so scroll events at the bottom don't
		// start a second load; the preloader is shown only when the layout has one.
		loading = true;

		View infinitePreloader = findViewById(R.id.video_infinite_preloader);
		if (infinitePreloader != null) {
			infinitePreloader.setVisibility(View.VISIBLE);
		}
		feed.load();
	}

}
