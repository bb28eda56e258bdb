// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: maps
// values to pixels in a chart's content area, and holds its horizontal zoom and scroll.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final RectF content = new RectF();
    private float xMin, xMax = 1, yMin, yMax = 1;
    private float scaleX = 1, transX;

    /** Takes the x zoom (at least 1) and x scroll of matrix, e.g. a scale of 3 shows a third. */
    public void refresh(Matrix matrix, View chart, boolean invalidate) {
        float[] values = new float[9];
        matrix.getValues(values);
        scaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        transX = values[Matrix.MTRANS_X];
        clamp();
        if (invalidate) {
            chart.invalidate();
        }
    }

    /** Sets the content area and the value ranges it shows when not zoomed. */
    public void set(RectF area, float xMin, float xMax, float yMin, float yMax) {
        content.set(area);
        this.xMin = xMin;
        this.xMax = xMax > xMin ? xMax : xMin + 1;
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1;
        clamp();
    }

    public RectF getContentRect() {
        return content;
    }

    public float pixelX(float x) {
        return content.left + transX + (x - xMin) / (xMax - xMin) * content.width() * scaleX;
    }

    public float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    public float valueX(float pixel) {
        return xMin + (pixel - content.left - transX) / (content.width() * scaleX) * (xMax - xMin);
    }

    /** Scrolls a zoomed chart, keeping the content area filled. */
    public void scrollBy(float dx) {
        transX += dx;
        clamp();
    }

    private void clamp() {
        transX = Math.min(0, Math.max(transX, content.width() * (1 - scaleX)));
    }
}
