// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a
// vertical axis on the left or right of the content area. Without a set minimum or maximum, the
// range leaves room of a tenth of the data's range below and above it, or the space set here.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * The constructor takes a boolean for the right side, where the library's YAxis takes an
 * AxisDependency of LEFT or RIGHT.
 */
public class YAxis extends AxisBase {
    private final boolean right;
    private boolean drawTopYLabelEntry = true;
    private boolean drawZeroLine;
    private float spaceMin = Float.NaN;
    private float spaceMax = Float.NaN;

    public YAxis(boolean right) {
        this.right = right;
    }

    public void setDrawTopYLabelEntry(boolean draw) {
        drawTopYLabelEntry = draw;
    }

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    @Override
    public float[] range(float dataMin, float dataMax) {
        // With equal data minimum and maximum the room is 0, so the range becomes the value up to
        // the value plus 1, unlike the library, which widens it by 1 on each side.
        float room = (dataMax - dataMin) / 10;
        return super.range(dataMin - (Float.isNaN(spaceMin) ? room : spaceMin),
                dataMax + (Float.isNaN(spaceMax) ? room : spaceMax));
    }

    @Override
    public float size(Paint paint, float min, float max) {
        if (!isEnabled() || !drawLabels) {
            return 0;
        }
        float widest = 0;
        for (float value : labelValues(min, max)) {
            widest = Math.max(widest, paint.measureText(label(value)));
        }
        return widest + paint.getTextSize() / 2;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, ViewPortHandler viewPort, float min, float max) {
        if (!isEnabled()) {
            return;
        }
        RectF area = viewPort.getContentRect();
        List<Float> values = labelValues(min, max);
        for (int i = 0; i < values.size(); i++) {
            float y = viewPort.pixelY(values.get(i));
            if (drawGridLines) {
                stroke(paint, gridColor);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
            if (drawLabels && (drawTopYLabelEntry || i < values.size() - 1)) {
                text(paint, right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float pad = paint.getTextSize() / 4;
                canvas.drawText(label(values.get(i)), right ? area.right + pad : area.left - pad,
                        y + paint.getTextSize() / 3, paint);
            }
        }
        if (drawZeroLine && min <= 0 && max >= 0) {
            stroke(paint, axisLineColor);
            canvas.drawLine(area.left, viewPort.pixelY(0), area.right, viewPort.pixelY(0), paint);
        }
        if (drawAxisLine) {
            stroke(paint, axisLineColor);
            float x = right ? area.right : area.left;
            canvas.drawLine(x, area.top, x, area.bottom, paint);
        }
    }
}
