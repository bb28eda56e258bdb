// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the
// horizontal axis, with its labels above or below the content area.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * XAxisPosition has only TOP and BOTTOM here, where the library also offers BOTH_SIDED, TOP_INSIDE
 * and BOTTOM_INSIDE.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    @Override
    public float size(Paint paint, float min, float max) {
        return isEnabled() && drawLabels ? paint.getTextSize() * 1.5f : 0;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, ViewPortHandler viewPort, float min, float max) {
        if (!isEnabled()) {
            return;
        }
        RectF area = viewPort.getContentRect();
        boolean bottom = position == XAxisPosition.BOTTOM;
        for (float value : labelValues(min, max)) {
            float x = viewPort.pixelX(value);
            if (drawGridLines) {
                stroke(paint, gridColor);
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
            if (drawLabels) {
                text(paint, Paint.Align.CENTER);
                canvas.drawText(label(value), x, bottom ? area.bottom + paint.getTextSize() * 1.2f
                        : area.top - paint.getTextSize() * 0.4f, paint);
            }
        }
        if (drawAxisLine) {
            stroke(paint, axisLineColor);
            float y = bottom ? area.bottom : area.top;
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
    }
}
