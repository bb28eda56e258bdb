// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the data
// sets one chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Each set is a DataSet, whatever type the app's list names. */
    public DataSet<?> getDataSet(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public void setDrawValues(boolean draw) {
        for (int i = 0; i < dataSets.size(); i++) {
            getDataSet(i).setDrawValues(draw);
        }
    }
}
