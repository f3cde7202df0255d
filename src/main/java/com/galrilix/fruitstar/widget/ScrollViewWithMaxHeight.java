/*
 * ScrollView whose height is capped at half the display height. When the offered height exceeds
 * that, it is replaced with an AT_MOST spec of half the display; smaller offers pass through
 * unchanged.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {
	private Context context;

	public ScrollViewWithMaxHeight(Context context) {
		super(context);
		this.context = context;
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Despite the name, this holds half the display height: a 1920 px display gives a 960
			// px cap.
			int statusBarHeigth = wm.getDefaultDisplay().getHeight() / 2;
			int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
			// The cap only ever lowers the height. An UNSPECIFIED spec of size 0 is left alone, so
			// no cap applies to it.
			if (heightSpecSize > statusBarHeigth) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(statusBarHeigth, View.MeasureSpec.AT_MOST);
			}
		} catch (Exception e) {
			// On failure, the stack trace is printed and measuring continues with the original
			// spec, uncapped.
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
