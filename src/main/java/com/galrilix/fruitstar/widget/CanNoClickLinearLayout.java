/*
 * Takes a touch away from its children only when the up event lands at exactly the coordinates of
 * the down event. Once intercepted, the child that was receiving the gesture gets a cancel instead
 * of that up. Any movement leaves the gesture with the children.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** 
 * LinearLayout，实现点击操作 
 */  
public class CanNoClickLinearLayout extends LinearLayout {  

	/**
	 * Recorded on ACTION_DOWN and compared on ACTION_UP, in this layout's coordinates.
	 */
	private float startPosX = 0;
	private float startPosY = 0;

	public CanNoClickLinearLayout(Context context) {
		super(context);
	}

	public CanNoClickLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanNoClickLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
     * 判断初始位置与离开的位置没有发生变化，表示点击事件!
     * 直接传递给onClick()处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
        boolean result = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startPosX = ev.getX();
            startPosY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            // Exact float comparison: down at (10.0, 20.0) and up at (10.0, 20.5) is not
            // intercepted.
            if (startPosX - ev.getX() == 0 && startPosY - ev.getY() == 0) result = true;
            break;
        }
        return result;
    }
}
