package com.rentavio.guidecoc.dailymotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a DailyMotion video in the web player. The player page loads once the view is shown, with
 * the options set by then; a video id set later loads at once.
 */
public class DMWebVideoView extends WebView {

	private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

	private String videoId = null;
	private boolean autoPlay = false;

	@SuppressLint("SetJavaScriptEnabled")
	public DMWebVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// Lets autoplay=1 start playback without a tap.
		getSettings().setMediaPlaybackRequiresUserGesture(false);
		setWebChromeClient(new WebChromeClient());
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
		// Before attachment, onAttachedToWindow loads the player, so an early id is not loaded
		// twice.
		if (isAttachedToWindow()) {
			loadPlayer();
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		// Read only when the player page loads. A change takes effect on the next load.
		this.autoPlay = autoPlay;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadPlayer();
	}

	/**
	 * The web player brings its own fullscreen button, so there is nothing to switch here.
	 */
	public void setAllowAutomaticNativeFullscreen(boolean allow) {
	}

	/**
	 * Stops playback by leaving the player page.
	 */
	public void release(Activity activity) {
		// Cleared first, so a later attach does not load the player again.
		videoId = null;
		loadUrl("about:blank");
	}

	private void loadPlayer() {
		if (videoId != null) {
			loadUrl(EMBED_URL + videoId + "?autoplay=" + (autoPlay ? 1 : 0));
		}
	}
}
