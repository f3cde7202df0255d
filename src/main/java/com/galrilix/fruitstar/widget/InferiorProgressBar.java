package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar showing the defective-fruit rate (次果率) of a product row, in percent.
 */
public class InferiorProgressBar extends View {

    private int currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public InferiorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param currentCount percent, 0 to 100 */
    public void setCurrentCount(int currentCount) {
        this.currentCount = Math.max(0, Math.min(100, currentCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFEEEEEE);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (currentCount > 0) {
            rect.right = getWidth() * currentCount / 100f;
            paint.setColor(0xFFFF7A22);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
