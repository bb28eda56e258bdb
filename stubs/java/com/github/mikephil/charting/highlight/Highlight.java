// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the
// entry a touch picked, by its values and its data set's index.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final float x;
    public final float y;
    public final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
