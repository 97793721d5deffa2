// Stand-in for MPAndroidChart (not served here): called members only, drawing its entries simply.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class CombinedData {
    private BarData barData;

    public void setData(BarData data) {
        barData = data;
    }

    /** The bars to draw, in entry order (the chart's own accessor). */
    public List<BarEntry> barEntries() {
        return barData == null ? Collections.emptyList() : barData.dataSet.entries;
    }

    public BarDataSet barDataSet() {
        return barData == null ? null : barData.dataSet;
    }
}
