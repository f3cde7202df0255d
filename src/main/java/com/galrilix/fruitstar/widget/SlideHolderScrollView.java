/*
 * ScrollView that forwards each scroll-offset change to an optional listener. It passes itself
 * along with the new and previous horizontal and vertical offsets.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlideHolderScrollView extends ScrollView {

	// ScrollViewListener 用于监听滑动的距离
	public interface ScrollViewListener {
		/**
		 * l and t are the new left and top scroll offsets; oldl and oldt are the previous ones, as
		 * delivered by View.onScrollChanged.
		 */
		void onScrollChanged(SlideHolderScrollView scrollView, int l, int t, int oldl,
				int oldt);
	}

	private ScrollViewListener scrollViewListener = null;

	public SlideHolderScrollView(Context context) {
		super(context);
	}

	public SlideHolderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideHolderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the listener observes the view after its own scroll
		// handling.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
}
