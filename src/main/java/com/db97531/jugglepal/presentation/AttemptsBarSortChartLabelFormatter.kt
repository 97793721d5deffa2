/*
 * Gives bars whole-number value labels: every bar while isZoomed is true, otherwise only the bar
 * whose truncated x equals maxIndex.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

// Labels every bar while zoomed, otherwise only the bar at maxIndex.
internal class AttemptsBarSortChartLabelFormatter(private val maxIndex: Int, private val isZoomed: MutableState<Boolean>) : com.github.mikephil.charting.formatter.ValueFormatter() {
    override fun getBarLabel(barEntry: com.github.mikephil.charting.data.BarEntry?): String {
        var label = ""
        if (barEntry != null) {
            val index = barEntry.x.toInt()
            if (isZoomed.value || index == maxIndex) {
                // toInt truncates, so a y of 7.9 shows as 7.
                label = barEntry.y.toInt().toString()
            }
        }
        // Null entries and bars that don't match return the empty string set at the start.
        return label
    }
}
