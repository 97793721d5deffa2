package com.db97531.jugglepal.presentation

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

// Shows 1-based attempt numbers, and nothing outside the range of entries.
internal class AttemptsBarChartXAxisFormatter(private val lastIndex: Int) : com.github.mikephil.charting.formatter.ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Rounds to the nearest bar, so -0.4 gives label 1 and 9.6 gives label 11.
        val position = value.roundToInt() + 1
        // Only positions 1 through lastIndex + 1 are labelled. With lastIndex 9, axis values
        // outside roughly -0.5 to 9.5 get an empty label.
        return if (position > 0 && position < lastIndex + 2) position.toString() else ""
    }
}
