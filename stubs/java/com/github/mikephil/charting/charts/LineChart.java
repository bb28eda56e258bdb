// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a chart
// that draws each LineDataSet as a straight or cubic line, with circles and values when the set
// asks for them, and a vertical line at the picked entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Values are drawn for every set that asks for them, whatever the entry count, unlike the library,
 * which draws them only while the data holds fewer entries than its maximum visible count (100 by
 * default) times the x zoom.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        ViewPortHandler viewPort = getViewPortHandler();
        for (int i = 0; i < getData().getDataSets().size(); i++) {
            LineDataSet set = (LineDataSet) getData().getDataSet(i);
            List<Entry> entries = set.getEntries();
            int n = entries.size();
            if (n == 0) {
                continue;
            }
            float[] px = new float[n], py = new float[n];
            for (int j = 0; j < n; j++) {
                px[j] = viewPort.pixelX(entries.get(j).getX());
                py[j] = viewPort.pixelY(entries.get(j).getY());
            }
            Path path = new Path();
            path.moveTo(px[0], py[0]);
            float k = set.getCubicIntensity();
            for (int j = 1; j < n; j++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points follow the slopes through the neighbouring points.
                    int before = Math.max(j - 2, 0), after = Math.min(j + 1, n - 1);
                    path.cubicTo(px[j - 1] + (px[j] - px[before]) * k, py[j - 1] + (py[j] - py[before]) * k,
                            px[j] - (px[after] - px[j - 1]) * k, py[j] - (py[after] - py[j - 1]) * k, px[j], py[j]);
                } else {
                    path.lineTo(px[j], py[j]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < n; j++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px[j], py[j], dp(set.getCircleRadius()), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(px[j], py[j], dp(set.getCircleRadius()) / 2, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawText(AxisBase.format(entries.get(j).getY()), px[j], py[j] - dp(6), paint);
                }
            }
            // Only the vertical highlight line is drawn here, while the library's line sets also
            // draw a horizontal one through the entry by default.
            if (highlighted != null && entries.contains(highlighted)) {
                RectF area = viewPort.getContentRect();
                float x = viewPort.pixelX(highlighted.getX());
                paint.setColor(set.getHighLightColor());
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
        }
    }
}
