// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: told
// which entry a touch on the chart picked, or that it picked none.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
