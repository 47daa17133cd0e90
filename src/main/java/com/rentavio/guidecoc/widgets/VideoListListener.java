package com.rentavio.guidecoc.widgets;

/**
 * Told by an ObservableScrollView each time it scrolls, so a list screen can load more videos at
 * the bottom.
 */
public interface VideoListListener {
	/**
	 * x and y are the new scroll offsets, oldX and oldY the previous ones.
	 */
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
