/*
 * Clips the drawn image to a rectangle whose chosen corners are rounded with quadratic curves of a
 * given radius. The constructor reads the radius (default 40 px) and the corner flags (default 15,
 * all four) from styled attributes. onDraw rebuilds the clip path clockwise from the top-left on
 * every draw, and setPosition and setRadius change those values and request a redraw.
 */
package com.quasanor.VRSport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quasanor.VRSport.R;

/**
 * 圆角矩形 ImageView
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Reused across draws through rewind, so drawing does not allocate a new path.
     */
    private Path clipPath = new Path();
    private int radius;
    /** Rounded corner flags: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right */
    private int corners;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
        radius = typedArray.getDimensionPixelSize(1, 40);
        corners = typedArray.getInt(0, 15);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For 200 × 100 px, radius 40 and corners 3, the path runs moveTo(40,0), lineTo(160,0), a
        // curve to (200,40), lineTo(200,100), lineTo(0,100), lineTo(0,40) and a curve back to
        // (40,0).
        clipPath.rewind();
        // Without flag 1 there is no moveTo, so the first lineTo starts from the path origin
        // (0,0), the square corner.
        if ((corners & 0x01) == 0x01) {
            clipPath.moveTo(radius, 0);
        }
        if ((corners & 0x02) == 0x02) {
            clipPath.lineTo(width - radius, 0);
            clipPath.quadTo(width, 0, width, radius);
        } else {
            clipPath.lineTo(width, 0);
        }
        if ((corners & 0x08) == 0x08) {
            clipPath.lineTo(width, height - radius);
            clipPath.quadTo(width, height, width - radius, height);
        } else {
            clipPath.lineTo(width, height);
        }
        if ((corners & 0x04) == 0x04) {
            clipPath.lineTo(radius, height);
            clipPath.quadTo(0, height, 0, height - radius);
        } else {
            clipPath.lineTo(0, height);
        }
        if ((corners & 0x01) == 0x01) {
            clipPath.lineTo(0, radius);
            clipPath.quadTo(0, 0, radius, 0);
        } else {
            clipPath.lineTo(0, 0);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    public void setPosition(int corners) {
        if(this.corners != corners) {
            this.corners = corners;
        }
        // Redraws even when the flags are unchanged.
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
