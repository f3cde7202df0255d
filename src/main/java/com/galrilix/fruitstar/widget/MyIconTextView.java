/*
 * Text view that draws a bitmap, taken from a styled attribute, at its top-left corner beneath the
 * text. The bitmap is decoded once, when the view is constructed.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

public class MyIconTextView extends TextView {

	private Bitmap mBitmap;

	public MyIconTextView(Context context) {
		super(context);
		init(context, null);
	}

	public MyIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MyIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MyIconTextView);
		// Index 0 of the MyIconTextView styleable; the result is 0 when that attribute is not set.
		int res = a.getResourceId(0, 0);
		// The TypedArray is returned to its pool as soon as the id is read; it must not be used
		// afterwards.
		a.recycle();
		mBitmap = BitmapFactory.decodeResource(context.getResources(), res);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// no icon attribute set: nothing to draw behind the text
		if (mBitmap != null) {
			// Drawn unscaled at (0,0) with the text paint, before super.onDraw, so the text paints
			// on top of the icon.
			canvas.drawBitmap(mBitmap, 0, 0, getPaint());
		}
		super.onDraw(canvas);
	}

}
