// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: what
// LineChart and BarChart share. A View that draws its data sets between the axes (or the
// no-data text), with description and legend, and lets a touch pick the nearest entry: while
// pressing when dragging is off, else by a tap, a drag then scrolling a zoomed chart. It zooms
// only through getViewPortHandler().refresh; it offers no pinch or double-tap zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The left axis alone sets the y scale, and the right axis is drawn with that same range, so sets
 * that depend on the right axis are not scaled by it as they are in MPAndroidChart.
 */
public abstract class Chart<D extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(false);
    private final YAxis axisRight = new YAxis(true);
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /** Left, top, right and bottom offsets of the content area in pixels; NaN = worked out. */
    private final float[] offsets = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    /**
     * The no-data text is empty unless set, unlike MPAndroidChart, which shows "No chart data
     * available." by default.
     */
    private String noDataText = "";
    private D data;
    /** The entry the last touch picked. */
    protected Entry highlighted;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private OnChartValueSelectedListener selectedListener;
    private ChartTouchListener.TouchActionListener touchActionListener;
    private float downX, lastX;
    private boolean moved;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    public void setViewPortOffsetTop(float top) {
        offsets[1] = top;
    }

    public void setData(D data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /**
     * Protected in this stub, unlike MPAndroidChart, where getData is public.
     */
    protected D getData() {
        return data;
    }

    public void clear() {
        setData(null);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** There is no pinch or double-tap zoom to switch off. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setTouchActionListener(ChartTouchListener.TouchActionListener listener) {
        touchActionListener = listener;
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The data's x and y ranges {xMin, xMax, yMin, yMax}, or null with no entries. */
    protected float[] dataRange() {
        float[] range = null;
        for (int i = 0; data != null && i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSet(i).getEntries()) {
                if (range == null) {
                    range = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                }
                range[0] = Math.min(range[0], e.getX());
                range[1] = Math.max(range[1], e.getX());
                range[2] = Math.min(range[2], e.getY());
                range[3] = Math.max(range[3], e.getY());
            }
        }
        return range;
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        float[] range = dataRange();
        if (range == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] x = xAxis.range(range[0], range[1]);
        float[] y = axisLeft.range(range[2], range[3]);
        float pad = dp(4);
        float xSize = xAxis.size(paint, x[0], x[1]);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float legendSize = legend.isEnabled() ? paint.getTextSize() * 1.5f : 0;
        RectF area = new RectF(offset(0, axisLeft.size(paint, y[0], y[1]) + pad),
                offset(1, (xBottom ? 0 : xSize) + pad),
                getWidth() - offset(2, axisRight.size(paint, y[0], y[1]) + pad),
                getHeight() - offset(3, (xBottom ? xSize : 0) + legendSize + pad));
        viewPortHandler.set(area, x[0], x[1], y[0], y[1]);
        axisLeft.draw(canvas, paint, viewPortHandler, y[0], y[1]);
        axisRight.draw(canvas, paint, viewPortHandler, y[0], y[1]);
        xAxis.draw(canvas, paint, viewPortHandler, viewPortHandler.valueX(area.left), viewPortHandler.valueX(area.right));
        canvas.save();
        canvas.clipRect(area);
        drawData(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        if (description.isEnabled() && !TextUtils.isEmpty(description.getText())) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - pad, getHeight() - pad, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float left = pad, size = paint.getTextSize();
        for (int i = 0; legend.isEnabled() && i < data.getDataSets().size(); i++) {
            DataSet<?> set = data.getDataSet(i);
            if (!TextUtils.isEmpty(set.getLabel())) {
                paint.setColor(set.getColor());
                canvas.drawRect(left, getHeight() - pad - size, left + size, getHeight() - pad, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), left + size * 1.5f, getHeight() - pad, paint);
                left += size * 3 + paint.measureText(set.getLabel());
            }
        }
    }

    private float offset(int side, float workedOut) {
        return Float.isNaN(offsets[side]) ? workedOut : offsets[side];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                moved = false;
                if (touchActionListener != null) {
                    touchActionListener.touchDown(event);
                }
                if (!dragEnabled) {
                    highlightAt(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActionListener != null) {
                    touchActionListener.touchMove(event);
                }
                moved |= Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragEnabled) {
                    highlightAt(x);
                } else if (moved) {
                    viewPortHandler.scrollBy(x - lastX);
                    invalidate();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (touchActionListener != null) {
                    touchActionListener.touchUp();
                }
                if (dragEnabled && !moved) {
                    highlightAt(x);
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchActionListener != null) {
                    touchActionListener.touchUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Picks the entry nearest to pixel x among the sets that allow it, and reports a change. */
    private void highlightAt(float pixelX) {
        if (viewPortHandler.getContentRect().width() <= 0) {
            return;
        }
        float x = viewPortHandler.valueX(pixelX);
        Entry best = null;
        int bestSet = -1;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            DataSet<?> set = data.getDataSet(i);
            for (Entry e : set.isHighlightEnabled() ? set.getEntries() : java.util.Collections.<Entry>emptyList()) {
                if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        // Picking the entry that is already highlighted keeps it and reports nothing, whereas a
        // tap on the highlighted entry in MPAndroidChart clears the highlight.
        if (best == highlighted) {
            return;
        }
        highlighted = best;
        invalidate();
        if (selectedListener != null && best == null) {
            selectedListener.onNothingSelected();
        } else if (selectedListener != null) {
            selectedListener.onValueSelected(best, new Highlight(best.getX(), best.getY(), bestSet));
        }
    }
}
