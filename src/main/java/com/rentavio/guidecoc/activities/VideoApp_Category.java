/*
 * Lists the categories from config in a dropdown and, when one is picked, streams its videos page
 * by page from a VideoFeed into the inherited video list. The click listener cancels any earlier
 * feed, creates a new one for the category URL and loads its first page. The inherited loading
 * flag stays true until onVideosLoaded, and both the scroll listener and a one-time layout check
 * ask for further pages through loadMoreVideos. If building or starting the feed throws, the URL
 * is opened in a WebView that is set up on first use.
 */
package com.rentavio.guidecoc.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.feed.VideoFeed;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.widgets.CategoryAdapter;
import com.rentavio.guidecoc.widgets.CategoryItem;
import com.rentavio.guidecoc.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApp_Category extends BaseVideoListActivity {

	/**
	 * Feed of the currently selected category; null until the first pick, and replaced on each
	 * later pick after cancel() is called on the old one.
	 */
	private VideoFeed feed;
	/**
	 * Set up on the first category whose feed cannot be built, then reused for later ones.
	 */
	private WebView webView;
	private ListView categoriesList;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (app.loaded) {

			setContentView(R.layout.activity_video_app__category);

			startAppAd.showAd();
			startAppAd.loadAd();

			try {

				setupTopMenu();

				JSONObject colors = config.getJsonObjectOrDefault("colors", new JSONObject());
				RelativeLayout categoriesDropdown = (RelativeLayout) findViewById(R.id.categories_dropdown);
				// A missing categories_dropdown_background key throws JSONException, which skips
				// only the color and leaves the layout background.
				categoriesDropdown.setBackgroundColor(Color.parseColor(colors.getString("categories_dropdown_background")));

			} catch (JSONException e) {}

			// Each key and its string value become one CategoryItem; a missing categories object
			// gives an empty list, and entries that cannot be read are skipped by the catch below.
			JSONObject categories = config.getJsonObject("categories");
			if (categories == null) {
				categories = new JSONObject();
			}

			@SuppressWarnings("unchecked")
			Iterator<String> categoriesItr = categories.keys();

			ArrayList<CategoryItem> categoryItemsArray = new ArrayList<CategoryItem>();

			while (categoriesItr.hasNext()) {
				try {
					String key = categoriesItr.next();
					CategoryItem categoryItem = new CategoryItem(key, categories.getString(key));
					categoryItemsArray.add(categoryItem);
				} catch (JSONException e) {}
			}

			CategoryItem[] categoryItems = categoryItemsArray.toArray(new CategoryItem[categoryItemsArray.size()]);

			CategoryAdapter categoryAdapter = new CategoryAdapter(this, R.layout.custom_list_item, categoryItems);
			categoriesList = (ListView) findViewById(R.id.categories_list_view);
			categoriesList.setAdapter(categoryAdapter);

			setupCategoryList();
			setupSearch();

		} else {
			restart();
		}
	}

	private void setupCategoryList() {

		final ListView categoriesList = (ListView) findViewById(R.id.categories_list_view);
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				removeVideoViews();

				// Hides the picker and shows the video area; clicking the dropdown brings the list
				// back.
				findViewById(R.id.categories_list_view).setVisibility(View.GONE);
				findViewById(R.id.videos_scroll_wrapper).setVisibility(View.VISIBLE);

				TextView selectedTitle = (TextView) findViewById(R.id.categories_title);
				selectedTitle.setText(((CategoryItem) categoriesList.getItemAtPosition(position)).name);

				final String url = ((CategoryItem) categoriesList.getItemAtPosition(position)).url;

				Log.d("Category URL", "Category URL is " + url);

				findViewById(R.id.videos_preloader).setVisibility(View.VISIBLE);

				// loading is true while a page loads, which blocks scroll-triggered loads.
				loading = true;

				if (feed != null) {
					feed.cancel();
				}

				try {

					feed = VideoFeed.create(url);
					// Page size comes from num_of_videos, 10 when absent.
					feed.setPageSize(config.getInt("num_of_videos", 10));

					Log.d("Category URL", "Category URL is " + feed.getUrl());

					feed.setListener(new VideoFeed.FeedListener() {
						@Override
						public void onVideosLoaded(final ArrayList<Video> videos) {

							// Clearing loading lets scroll events at the bottom request the next
							// page.
							loading = false;

							Log.d("Category URL", "Category URL is (complete)" + feed.getUrl());
							Log.d("Category URL", "Category URL is (videos.size)" + videos.size());

							findViewById(R.id.videos_preloader).setVisibility(View.GONE);
							addVideos(videos, false);

							startAppAd.showAd();
							startAppAd.loadAd();
							
							// A first page shorter than the viewport can never be scrolled to its
							// bottom, so a layout listener checks the content height after layout
							// and loads the next page itself; e.g. content of 800 px in a 1200 px
							// view triggers another load. The listener removes itself so it fires
							// once per page.
							if (videos.size() > 0) {
								final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.videos_scroll);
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
							}
						};
					});

					feed.load();

				} catch (RuntimeException e) {

					Log.d("Category URL", "Category URL is corrupted, error is" + e.getMessage());

					loading = false;
					findViewById(R.id.videos_preloader).setVisibility(View.GONE);
					findViewById(R.id.videos_scroll_wrapper).setVisibility(View.GONE);

					// Configured once with JavaScript on and a plain WebViewClient, which keeps
					// link navigation inside this WebView.
					if (webView == null) {

						webView = (WebView) findViewById(R.id.webview);

						WebViewClient webViewClient = new WebViewClient();
						webView.setWebViewClient(webViewClient);

						webView.getSettings().setJavaScriptEnabled(true);

						webView.setVisibility(View.GONE);

					}

					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);

				}
			}
		});

		RelativeLayout categoriesDropdown = (RelativeLayout) findViewById(R.id.categories_dropdown);
		categoriesDropdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bringToFront puts the list above the video area so the picker overlays it.
				findViewById(R.id.categories_list_view).bringToFront();
				findViewById(R.id.categories_list_view).setVisibility(View.VISIBLE);
			}
		});

		// Scrolling
		final ObservableScrollView videosScroll = (ObservableScrollView) findViewById(R.id.videos_scroll);
		videosScroll.setScrollViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateFavoriteIcons();
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		// The bottom is reached when scrollY equals content height minus viewport height; e.g.
		// content 3000 px and view 1200 px load only at exactly y == 1800.
		if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
			if (!loading) {
				// Load more

				loadMoreVideos();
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

	public void loadMoreVideos() {

		// Set before load() so further scroll events at the bottom don't request the same page
		// again while it loads; the preloader is shown only when the layout has one.
		loading = true;

		View infinitePreloader = findViewById(R.id.video_infinite_preloader);
		if (infinitePreloader != null) {
			infinitePreloader.setVisibility(View.VISIBLE);
		}
		feed.load();
	}
}
