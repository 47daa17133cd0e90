/*
 * Shows search results as a paged video list that keeps loading as the user scrolls. onCreate
 * fills the configured search URL template with the encoded keywords from the intent, and each
 * page the feed delivers is appended to the list. Further pages are requested when the user
 * scrolls to the exact bottom, or right after a non-empty page if the content is still too short
 * to scroll. The inherited loading flag is set in loadMoreVideos and cleared in the feed callback.
 * While a load is pending, it keeps bottom-of-scroll events from starting another. If the
 * application is not loaded yet, the activity restarts instead.
 */
package com.rentavio.guidecoc.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.feed.VideoFeed;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class VideoApp_Search extends BaseVideoListActivity {
    /**
     * One feed serves the first load and every later page. It is created only in the loaded branch
     * of onCreate, which loadMoreVideos depends on.
     */
    private VideoFeed loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!app.loaded) {
            restart();
        } else {
            setContentView(R.layout.activity_video_app__search);
            try {
                setupTopMenu();
            } catch (JSONException exc) {
                // nothing
            }
            Intent intent = getIntent();
            String keywords = intent.getStringExtra("SEARCH_KEYWORDS");
            // The keywords are URI-encoded before they replace the placeholder, so "pasta bake"
            // becomes "pasta%20bake" and stays inside one path segment.
            loader = VideoFeed.create(config.getString("search", "http://api.5min.com/search/%keyword%/videos.json").replace("%keyword%", Uri.encode(keywords)));
            loader.setPageSize(config.getInt("num_of_videos", 10));
            loader.setListener(new VideoFeed.FeedListener() {

                @Override
                public void onVideosLoaded(ArrayList<Video> videos) throws InterruptedException, ExecutionException {
                    // This is cleared first so onScrollChanged may request the next page once
                    // these rows are in place.
                    loading = false;
                    findViewById(R.id.videos_preloader).setVisibility(View.GONE);
                    addVideos(videos, false);
                    // If the new rows don't fill the scroll view, the user can never reach the
                    // bottom, so the one-shot layout listener loads the next page itself. It
                    // removes itself after the first layout pass so later layouts don't trigger
                    // loads.
                    if (videos.size() > 0) {
                        // check if there are more
                        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.videos_scroll);
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                // check scrollview height
                                if (scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
                                    // load more videos
                                    loadMoreVideos();
                                }
                                // Ensure you call it only once :
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });

                    } else {
                        // The count is compared as the string "0", so the toast shows only when
                        // nothing was ever loaded. An empty last page after earlier results stays
                        // silent.
                        if (loader.getLoadedCount().equals("0")) {
                            Toast.makeText(findViewById(R.id.videos_preloader).getContext(), "No results found", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            loader.load();
            ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.videos_scroll);
            scrollView.setScrollViewListener(this);

            setupSearch();
        }
    }

    @Override
    public void onNotReady() {

    }

    @Override
    public void onFailed(int code, String reason) {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onShown() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFavoriteIcons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The maximum scroll offset is the content height minus the viewport height; for example
        // 2400 - 1600 = 800. A load starts only when y equals that exactly and no load is pending.
        if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight() && this.loading == false) {
            loadMoreVideos();
        }
    }

    /**
     * The flag is set before load so repeated scroll events at the bottom can't queue duplicate
     * requests. The infinite preloader is null-checked because the layout may not contain it.
     */
    public void loadMoreVideos() {
        this.loading = true;
        View infinitePreloader = findViewById(R.id.video_infinite_preloader);
        if (infinitePreloader != null)
            infinitePreloader.setVisibility(View.VISIBLE);

        loader.load();
    }
}
