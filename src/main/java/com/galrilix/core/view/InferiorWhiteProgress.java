/*
 * Draws a rounded bar whose filled share equals a clamped percentage over a full-width track; the
 * subclass constructor lets other colours be used.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * White bar showing the defective-fruit rate (次果率) in percent, for dark or coloured backgrounds.
 */
public class InferiorWhiteProgress extends View {

    private int currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int trackColor;
    private final int barColor;

    public InferiorWhiteProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0x66FFFFFF, 0xFFFFFFFF);
    }

    protected InferiorWhiteProgress(Context context, AttributeSet attrs, int trackColor, int barColor) {
        super(context, attrs);
        this.trackColor = trackColor;
        this.barColor = barColor;
    }

    /** @param currentCount percent, 0 to 100 */
    public void setCurrentCount(int currentCount) {
        // Out-of-range values are clamped, e.g. 130 draws as 100 and -5 as 0.
        this.currentCount = Math.max(0, Math.min(100, currentCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as radius makes the ends semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(trackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (currentCount > 0) {
            // Width scales with the percent, e.g. 35 on a 200 px view fills 70 px; the bar reuses
            // the track's rect with only its right edge moved.
            rect.right = getWidth() * currentCount / 100f;
            paint.setColor(barColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
