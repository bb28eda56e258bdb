package com.quasanor.VRSport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quasanor.VRSport.R;

/**
 * A <code>TextView</code> which supports percentage based text size
 *
 * 获取当前手机的屏幕高度，按照这个比例计算 textSize
 */
public class PercentTextView extends AppCompatTextView {

    /** Attribute: The screen height */
    int screenHeight;
    /** Attribute: The text size as a fraction of the screen height */
    float textSizeFraction = -1;

    public PercentTextView(Context context) {
        super(context);
        setHeightPixels(context);
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // screenHeight must be read before setTextSize, which depends on it. The final call
        // applies the fraction read from the attributes.
        setHeightPixels(context);
        readAttributes(context, attrs);
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHeightPixels(context);
        readAttributes(context, attrs);
        setTextSize(getTextSize());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentTextView);
        // Both bases are 1, so "3%" reads as 0.03. A missing attribute leaves -1.
        textSizeFraction = a.getFraction(0, 1, 1, -1);
        a.recycle();
    }

    private void setHeightPixels(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private Paint.FontMetricsInt fontMetrics;

    @Override
    protected void onDraw(Canvas canvas) {
        if(fontMetrics==null){
            fontMetrics = new Paint.FontMetricsInt();
            getPaint().getFontMetricsInt(fontMetrics);
        }
        // top - ascent is zero or negative, so the text moves up by the extra room the font keeps
        // above its ascent. The metrics are taken once, at the first draw.
        int baseline = fontMetrics.top - fontMetrics.ascent;
        canvas.translate(0, baseline);
        super.onDraw(canvas);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        float origSize;
        // Without a fraction, the given size is applied in the given unit. With one, the given size is replaced
        // by screen height times the fraction: 1920 × 0.03 = 57.6 in the caller's unit.
        if (textSizeFraction < 0) {
            origSize = size;
        } else {
            origSize = screenHeight * textSizeFraction;
        }
        super.setTextSize(unit, origSize);
    }
}
