/*
 * Shows the stored favorite videos in pages of num_of_videos, adding the next page from
 * app.favorites when the list is scrolled to its exact bottom.
 */
package com.rentavio.guidecoc.activities;

import android.os.Bundle;
import android.view.View;

import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.widgets.ObservableScrollView;

import org.json.JSONException;

public class VideoApp_Favorites extends BaseVideoListActivity {

	/**
	 * Zero-based page index; loadPage reads from offset page*videosPerPage, e.g. page 2 with 10
	 * per page starts at 20.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (app.loaded) {
			
			setContentView(R.layout.activity_video_app__favorites);			
			
			try {
				setupTopMenu();
			} catch (JSONException e) {}
			
			ObservableScrollView videosScroll = (ObservableScrollView) findViewById(R.id.videos_scroll);
			videosScroll.setScrollViewListener(this);
			
			setupSearch();
			
			loadPage();
		} else {
			restart();
		}
		
	}
	
	public void loadPage() {
		int videosPerPage = config.getInt("num_of_videos", 10);
		addVideos(app.favorites.getFavorites(page*videosPerPage, videosPerPage), false);
		// Favorites are read at once, so the preloader is hidden right after each page is added.
		findViewById(R.id.videos_preloader).setVisibility(View.GONE);
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
			// loading blocks a second load while one runs; the page loads at once, so it is
			// reset right after.
			if (!loading) {
				// Load more				
				loading = true;
				page++;
				loadPage();
				loading = false;
			}
		}
	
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

}
