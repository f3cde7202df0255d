/*
 * Draws one filled circle per page across the view's width. Setting the page count or the current
 * page redraws the view.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot a page spread across the view's width, the current page highlighted.
 */
public class Xcircleindicator extends View {

    private int pageTotalCount;
    private int currentPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Xcircleindicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTotalCount(int pageTotalCount) {
        this.pageTotalCount = pageTotalCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageTotalCount <= 0) {
            return;
        }
        // The radius is half the smaller side, so the dots fit both dimensions.
        float radius = Math.min(getHeight(), getWidth()) / 2f;
        // Centres run from radius to width minus radius. With width 100, height 10 and 3 pages,
        // the radius is 5 and the step is 45, giving centres at 5, 50 and 95. A single page gets
        // step 0 and one dot at the left.
        float step = pageTotalCount > 1 ? (getWidth() - 2 * radius) / (pageTotalCount - 1) : 0;
        for (int i = 0; i < pageTotalCount; i++) {
            // Only the dot whose index equals currentPage gets the highlight colour; an index
            // outside 0..count-1 highlights none.
            paint.setColor(i == currentPage ? 0xFFFF6633 : 0xFFDDDDDD);
            canvas.drawCircle(radius + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
