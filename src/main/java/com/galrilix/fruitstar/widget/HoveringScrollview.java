/*
 * Reports the vertical scroll position to a listener on every touch event. After the finger lifts,
 * it keeps reporting by polling getScrollY through a Handler until two readings match, so fling
 * motion is reported as well.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HoveringScrollview extends ScrollView {

	public interface OnCustomerScrollListener {
		void onMyScroll(int scrollY);
	}

	private OnCustomerScrollListener onScrollListener;
	/**
	 * The default Handler constructor binds to the Looper of the thread that creates the view.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			// Reschedules itself every 6 ms while the position keeps changing. For example,
			// readings 120, 180, 180 stop the loop at the third, which still reports once.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 6);
			}
			if (onScrollListener != null) {
				onScrollListener.onMyScroll(scrollY);
			}
		}
	};
	private int lastScrollY;

	public void setOnScrollListener(OnCustomerScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public HoveringScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollY = getScrollY();
			onScrollListener.onMyScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll runs 20 ms after the lift. lastScrollY was just set from this same
			// event, so a still list stops after one report.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
