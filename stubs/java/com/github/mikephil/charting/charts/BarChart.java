// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a chart
// that draws each entry of its BarDataSets as a bar from 0 to its value, the picked one in the
// set's highlight colour, with values above or inside the bars when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends Chart<BarData> {
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    /** Bars are as wide as the data's bar width and stand on 0. */
    @Override
    protected float[] dataRange() {
        float[] range = super.dataRange();
        if (range != null) {
            range[0] -= getData().getBarWidth() / 2;
            range[1] += getData().getBarWidth() / 2;
            range[2] = Math.min(range[2], 0);
            range[3] = Math.max(range[3], 0);
        }
        return range;
    }

    @Override
    protected void drawData(Canvas canvas) {
        ViewPortHandler viewPort = getViewPortHandler();
        float half = getData().getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < getData().getDataSets().size(); i++) {
            BarDataSet set = (BarDataSet) getData().getDataSet(i);
            for (BarEntry e : set.getEntries()) {
                float top = viewPort.pixelY(Math.max(e.getY(), 0));
                float bottom = viewPort.pixelY(Math.min(e.getY(), 0));
                paint.setColor(e == highlighted ? set.getHighLightColor() : set.getColor());
                canvas.drawRect(viewPort.pixelX(e.getX() - half), top, viewPort.pixelX(e.getX() + half), bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    float textY = drawValueAboveBar ? top - dp(3) : top + paint.getTextSize();
                    canvas.drawText(AxisBase.format(e.getY()), viewPort.pixelX(e.getX()), textY, paint);
                }
            }
        }
    }
}
