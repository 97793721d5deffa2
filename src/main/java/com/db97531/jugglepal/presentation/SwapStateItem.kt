/*
 * Shows "ON" or "OFF" in small white text based on a shared mutable integer state, and redraws
 * when that state changes.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

/** Swap state indicator — reads [swapMetronomeValue]. */
internal class SwapStateItem(
    private val swapMetronomeValue: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        button: BoxScope,
    ) {
        // Only the value 1 counts as on, so 0, 2 or any other number shows "OFF"; reading .value
        // here makes this composable recompose when the value changes.
        val state = if (swapMetronomeValue.value == 1) "ON" else "OFF"
        Text(
            text = state,
            color = Color.White,
            fontSize = 9.sp,
        )
    }
}
