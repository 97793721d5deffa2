/*
 * Flips the shared isZoomed flag on each double tap, then either shows a five-unit window scrolled
 * to the end or resets the zoom with fitScreen, and redraws the chart.
 */
package com.db97531.jugglepal.presentation

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.charts.CombinedChart

// Double tap toggles between the last five entries and the whole chart.
internal class AttemptsBarChartGestureDetector(
    private val chart: CombinedChart,
    private val totalEntries: Int,
    private val isZoomed: MutableState<Boolean>
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        isZoomed.value = !isZoomed.value
        if (isZoomed.value) {
            chart.setVisibleXRangeMaximum(5f)
            // With 12 entries the window starts at x = 7; with fewer than five entries the start
            // clamps to 0.
            chart.moveViewToX((totalEntries - 5).coerceAtLeast(0).toFloat())
        } else {
            chart.fitScreen()
        }
        chart.invalidate()
        return true
    }
}
