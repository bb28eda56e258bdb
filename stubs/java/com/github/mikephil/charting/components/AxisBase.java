// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: what the
// x and y axes share: range, labels at round steps, grid lines and axis line.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AxisBase extends ComponentBase {
    int labelCount = 6;
    float minimum = Float.NaN;
    float maximum = Float.NaN;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    boolean drawLabels = true;
    int textColor = Color.BLACK;
    int gridColor = Color.LTGRAY;
    int axisLineColor = Color.GRAY;
    private IAxisValueFormatter formatter;

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The range shown: the set minimum and maximum, else the data's. */
    public float[] range(float dataMin, float dataMax) {
        float min = Float.isNaN(minimum) ? dataMin : minimum;
        float max = Float.isNaN(maximum) ? dataMax : maximum;
        return new float[]{min, max > min ? max : min + 1};
    }

    /** The room the labels take beside the content area; 0 when none are drawn. */
    public abstract float size(Paint paint, float min, float max);

    /** Draws grid lines, labels and axis line for the values from min to max. */
    public abstract void draw(Canvas canvas, Paint paint, ViewPortHandler viewPort, float min, float max);

    /** The label positions: the multiples, from min to max, of a round step near the count. */
    List<Float> labelValues(float min, float max) {
        List<Float> values = new ArrayList<>();
        double raw = (max - min) / Math.max(1, labelCount - 1);
        if (!(raw > 0) || Double.isInfinite(raw)) {
            values.add(min);
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(1, Math.round(raw / magnitude)) * magnitude;
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            values.add((float) v);
        }
        return values;
    }

    String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : format(value);
    }

    /** Whole numbers without decimals, others with one. */
    public static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value);
    }

    void stroke(Paint paint, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
    }

    void text(Paint paint, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(align);
    }
}
