/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, bar chart): only the members this app calls; not the real library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

/** Draws one plain bar per entry, from 0 up to its value, each data set in its colour. */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    /** Bars grow to the right, x values run from bottom to top. */
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] bounds = getBounds();
        if (bounds == null) {
            return;
        }
        float barWidth = getData().getBarWidth();
        float start = bounds[0] - barWidth / 2;
        float span = bounds[1] - bounds[0] + barWidth;
        int width = getWidth();
        int height = getHeight();
        for (BarDataSet set : getData().getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float from = (entry.getX() - barWidth / 2 - start) / span;
                float to = from + barWidth / span;
                float value = Math.max(0, entry.getY()) / bounds[2];
                if (isHorizontal()) {
                    canvas.drawRect(0, height * (1 - to), width * value, height * (1 - from), paint);
                } else {
                    canvas.drawRect(width * from, height * (1 - value), width * to, height, paint);
                }
            }
        }
    }
}
