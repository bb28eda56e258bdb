package com.quasanor.VRSport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler with one mark per item. The item under the centre line is the selected one:
 * dragging or flinging moves the ruler, and when it comes to rest it snaps to the nearest mark.
 * Every tenth mark is long and labelled; the selected item is shown large above the ruler,
 * followed by the addition centre mark (a unit such as "cm").
 */
public class RxRulerWheelView extends View {

    public interface OnWheelItemSelectedListener {
        /**
         * The item under the centre line changed while the ruler moves.
         */
        void onWheelItemChanging(RxRulerWheelView rulerWheelView, int position);

        /**
         * The ruler came to rest on this item, or the item was set.
         */
        void onWheelItemSelected(RxRulerWheelView rulerWheelView, int position);
    }

    private static final int HIGHLIGHT_COLOR = 0xFFF19221;
    private static final int MARK_COLOR = 0xFFB0B0B0;

    private List<String> items = new ArrayList<>();
    private String additionCenterMark;
    private OnWheelItemSelectedListener listener;

    /**
     * Distance between two marks, in px. The ruler position is the scroll offset of the centre
     * line: item i is centred at offset i * markSpacing.
     */
    private float markSpacing;
    private float offset;
    private int selectedIndex;

    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private boolean scrolling;
    private boolean dragging;
    private float downX;
    private float lastX;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * One animation frame of a fling or a snap, run until the scroller is done.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrX());
                postOnAnimation(this);
            } else {
                scrolling = false;
                settle();
            }
        }
    };

    public RxRulerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markSpacing = 10 * density;
        markPaint.setColor(MARK_COLOR);
        markPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(HIGHLIGHT_COLOR);
        centerPaint.setStrokeWidth(2 * density);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        selectedIndex = Math.max(0, Math.min(selectedIndex, this.items.size() - 1));
        offset = selectedIndex * markSpacing;
        invalidate();
    }

    public void setAdditionCenterMark(String additionCenterMark) {
        this.additionCenterMark = additionCenterMark;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the ruler to this item at once, clamped to the items, and reports it as selected.
     */
    public void setCurrentPosition(int position) {
        if (items.isEmpty()) {
            return;
        }
        stopScrolling();
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        offset = selectedIndex * markSpacing;
        invalidate();
        if (listener != null) {
            listener.onWheelItemSelected(this, selectedIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (8 * markSpacing);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float center = width / 2f;
        float rulerTop = height * 0.45f;
        float shortMark = height * 0.15f;
        float longMark = height * 0.3f;

        // The selected value above the ruler, with the addition mark after it.
        textPaint.setColor(HIGHLIGHT_COLOR);
        textPaint.setTextSize(height * 0.22f);
        String selected = items.get(selectedIndex);
        canvas.drawText(selected, center, height * 0.3f, textPaint);
        if (additionCenterMark != null) {
            float selectedWidth = textPaint.measureText(selected);
            textPaint.setTextSize(height * 0.12f);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(additionCenterMark, center + selectedWidth / 2 + markSpacing / 2, height * 0.3f, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // Only the marks inside the view are drawn.
        textPaint.setColor(MARK_COLOR);
        textPaint.setTextSize(height * 0.1f);
        int first = Math.max(0, (int) Math.floor((offset - center) / markSpacing));
        int last = Math.min(items.size() - 1, (int) Math.ceil((offset + center) / markSpacing));
        canvas.drawLine(0, height - 1, width, height - 1, markPaint);
        for (int i = first; i <= last; i++) {
            float x = center + i * markSpacing - offset;
            if (i % 10 == 0) {
                canvas.drawLine(x, height, x, height - longMark, markPaint);
                canvas.drawText(items.get(i), x, height - longMark - markSpacing / 2, textPaint);
            } else {
                canvas.drawLine(x, height, x, height - shortMark, markPaint);
            }
        }
        canvas.drawLine(center, rulerTop, center, height, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                dragging = false;
                downX = event.getX();
                lastX = downX;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(offset + lastX - event.getX());
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling((int) offset, 0, (int) -velocity, 0,
                            0, (int) ((items.size() - 1) * markSpacing), 0, 0);
                    startScrolling();
                } else {
                    settle();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void startScrolling() {
        scrolling = true;
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        scrolling = false;
        removeCallbacks(scrollStep);
    }

    /**
     * Moves the ruler, clamped to its ends, and reports a new item under the centre line.
     */
    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(newOffset, (items.size() - 1) * markSpacing));
        int index = Math.round(offset / markSpacing);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemChanging(this, index);
            }
        }
        invalidate();
    }

    /**
     * Snaps to the nearest mark; once the ruler rests on it, the item is selected.
     */
    private void settle() {
        int target = Math.round(selectedIndex * markSpacing);
        if (Math.abs(target - offset) >= 1) {
            scroller.startScroll((int) offset, 0, target - (int) offset, 0, 200);
            startScrolling();
            return;
        }
        offset = selectedIndex * markSpacing;
        invalidate();
        if (listener != null) {
            listener.onWheelItemSelected(this, selectedIndex);
        }
    }
}
