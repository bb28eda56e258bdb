// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the row
// of data set colours and labels under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
