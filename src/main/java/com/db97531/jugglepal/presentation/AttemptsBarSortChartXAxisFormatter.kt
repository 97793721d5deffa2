package com.db97531.jugglepal.presentation

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

// Shows 1-based positions, and nothing outside the range of entries.
internal class AttemptsBarSortChartXAxisFormatter(private val lastIndex: Int) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Nearest bar plus one, so value 0 shows "1".
        val position = value.roundToInt() + 1
        // With lastIndex 4, only values rounding to 0 through 4 get labels "1" to "5". Everything
        // else is blank.
        return if (position > 0 && position < lastIndex + 2) position.toString() else ""
    }
}
