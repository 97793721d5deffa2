// Stand-in for MPAndroidChart (not served here): called members only, drawing its entries simply.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.List;

public class BarDataSet {
    final List<BarEntry> entries;
    ValueFormatter valueFormatter = new ValueFormatter();
    int color = 0xFF42A5F5;

    /**
     * The label is ignored here; MPAndroidChart keeps it as the set's label.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getColor() {
        return color;
    }
}
