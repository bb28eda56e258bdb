// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the type
// that lists of bar data sets use. BarDataSet is the only kind, and BarChart draws it as such.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
