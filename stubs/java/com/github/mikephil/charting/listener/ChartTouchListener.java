// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: holds
// the listener that a chart tells of each touch going down, moving and going up.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public final class ChartTouchListener {

    public interface TouchActionListener {
        void touchDown(MotionEvent event);

        void touchMove(MotionEvent event);

        void touchUp();
    }

    private ChartTouchListener() {
    }
}
