// Stand-in for the CalendarView library (com.haibin.calendarview), which no registry serves: a
// View that draws one month as a grid of days, moves between months, marks the scheme dates and
// reports the day the user picks. Written from the app's calls, with readable names in place of
// the obfuscated ones the app's files used.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, this stub cannot be swiped between months, changing them only through the
 * scroll methods, and leaves the grid cells outside the shown month empty rather than showing the
 * neighbouring months' days.
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Calendar> schemes = new ArrayList<>();
    private OnDateSelectedListener listener;
    /** The month shown (1 to 12) and the day selected in it. */
    private int year, month, day;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        year = getCurYear();
        month = getCurMonth();
        day = getCurDay();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private static int today(int field) {
        return java.util.Calendar.getInstance().get(field);
    }

    public int getCurYear() {
        return today(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks these days. */
    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            schemes.addAll(dates);
        }
        invalidate();
    }

    public void clearSchemeDate() {
        setSchemeDate(null);
    }

    /** Shows the current month with today selected. */
    public void scrollToCurrent() {
        show(getCurYear(), getCurMonth());
    }

    public void scrollToPre() {
        show(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToNext() {
        show(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    /** Shows a month, selecting today in the current month and the 1st in any other. */
    private void show(int newYear, int newMonth) {
        year = newYear;
        month = newMonth;
        select(year == getCurYear() && month == getCurMonth() ? getCurDay() : 1, false);
    }

    private void select(int newDay, boolean isClick) {
        day = newDay;
        invalidate();
        if (listener != null) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            listener.onDateSelected(calendar, isClick);
        }
    }

    private java.util.Calendar firstOfMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    private boolean isScheme(int d) {
        for (Calendar c : schemes) {
            if (c.getYear() == year && c.getMonth() == month && c.getDay() == d) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    /** Row 0 holds the weekday names, rows 1 to 6 the weeks of the month. */
    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        paint.setTextSize(cellH / 3);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(names[i + 1], (i + 0.5f) * cellW, cellH * 0.6f, paint);
        }
        java.util.Calendar c = firstOfMonth();
        int offset = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        boolean currentMonth = year == getCurYear() && month == getCurMonth();
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = (cell % 7 + 0.5f) * cellW, cy = (cell / 7 + 1.5f) * cellH;
            float radius = Math.min(cellW, cellH) * 0.4f;
            if (isScheme(d)) {
                paint.setStyle(Paint.Style.FILL);
                // Every scheme day gets this one fixed colour, where the library draws each
                // Calendar's own scheme colour and text; this stub's Calendar holds only the date.
                paint.setColor(Color.rgb(253, 198, 131));
                canvas.drawCircle(cx, cy, radius, paint);
            }
            if (d == day) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(242, 146, 33));
                canvas.drawCircle(cx, cy, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(currentMonth && d == getCurDay() ? Color.rgb(242, 146, 33) : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * 7 / getHeight());
            java.util.Calendar c = firstOfMonth();
            int d = (row - 1) * 7 + col - (c.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
            if (row >= 1 && col < 7 && d >= 1 && d <= c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
                select(d, true);
                performClick();
            }
        }
        return true;
    }
}
