/*
 * A ScrollView that passes each scroll change on to one optional listener after its own handling
 * runs. With no listener set, it scrolls like a plain ScrollView.
 */
package com.rentavio.guidecoc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll to its VideoListListener.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Null until setScrollViewListener is called, so any earlier scrolls are reported to no one.
	 */
	private VideoListListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(VideoListListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
