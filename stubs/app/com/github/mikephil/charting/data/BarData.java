// Stand-in for MPAndroidChart (not served here): called members only, drawing its entries simply.
package com.github.mikephil.charting.data;

public class BarData {
    final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
