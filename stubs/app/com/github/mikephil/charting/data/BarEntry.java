// Stand-in for MPAndroidChart (not served here): called members only, drawing its entries simply.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
