/*
 * Gives bars whole-number value labels: every bar while isZoomed is true, otherwise only the bar
 * at maxIndex.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

// Labels every bar while zoomed, otherwise only the bar at maxIndex.
internal class AttemptsBarChartLabelFormatter(
    private val maxIndex: Int,
    private val isZoomed: MutableState<Boolean>
) : com.github.mikephil.charting.formatter.ValueFormatter() {
    override fun getBarLabel(barEntry: com.github.mikephil.charting.data.BarEntry?): String {
        var label = ""
        if (barEntry != null) {
            val index = barEntry.x.toInt()
            // x is truncated, so a bar at x = 3.0 matches maxIndex 3; bars that don't match and
            // null entries keep the empty label.
            if (isZoomed.value || index == maxIndex) {
                label = barEntry.y.toInt().toString()
            }
        }
        return label
    }
}
