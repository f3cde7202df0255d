/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, line chart): only the members this app calls; not the real library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws each data set as a plain polyline in its colour and line width; no circles or fill. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] bounds = getBounds();
        if (bounds == null) {
            return;
        }
        float span = Math.max(bounds[1] - bounds[0], 1f);
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : getData().getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = getWidth() * (entry.getX() - bounds[0]) / span;
                float y = getHeight() * (1 - entry.getY() / bounds[2]);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
