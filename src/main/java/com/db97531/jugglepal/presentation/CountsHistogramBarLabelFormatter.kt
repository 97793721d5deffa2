package com.db97531.jugglepal.presentation

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class CountsHistogramBarLabelFormatter(private val binSize: Int, private val freqMap: Map<Int, Int>, private val total: Int) : ValueFormatter() {
    override fun getBarLabel(barEntry: BarEntry): String {
        val binIndex = barEntry.x.toInt()
        val thresh = binSize * binIndex
        // A bin missing from freqMap shows 0; with binSize = 10 and x = 3 the label ends "(> 30)".
        return "${freqMap[binIndex] ?: 0} (> $thresh)"
    }
}
