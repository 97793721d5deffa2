/*
 * Flips the shared isZoomed flag on each double tap, then either shows a five-unit window from the
 * chart's start or resets the zoom with fitScreen, and redraws.
 */
package com.db97531.jugglepal.presentation

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.charts.CombinedChart

// Double tap toggles between the first five entries and the whole chart.
internal class AttemptsBarSortChartGestureDetector(private val chart: CombinedChart, private val isZoomed: MutableState<Boolean>) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        isZoomed.value = !isZoomed.value
        if (isZoomed.value) {
            chart.setVisibleXRangeMaximum(5f)
            // Moving to x = 0 puts the first bar at the left edge.
            chart.moveViewToX(0.coerceAtLeast(0).toFloat())
        } else {
            chart.fitScreen()
        }
        chart.invalidate()
        // Returning true marks the double tap as handled.
        return true
    }
}
