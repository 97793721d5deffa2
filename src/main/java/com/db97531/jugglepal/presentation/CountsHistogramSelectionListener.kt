/*
 * Stores the x of a tapped chart entry, truncated to Int, in the shared selectedBin state.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class CountsHistogramSelectionListener(private val selectedBin: MutableState<Int?>) : OnChartValueSelectedListener {
    override fun onValueSelected(e: Entry, h: Highlight) {
        selectedBin.value = e.x.toInt()
    }

    /**
     * Deselecting keeps the previous value, so selectedBin is never reset to null here.
     */
    override fun onNothingSelected() {}
}
