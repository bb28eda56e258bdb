// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the type
// that lists of line data sets use. LineDataSet is the only kind, and LineChart draws it as such.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
