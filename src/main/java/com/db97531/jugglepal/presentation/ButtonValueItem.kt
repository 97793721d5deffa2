/*
 * Shows an integer as a small white label prefixed with "x", placed inside a button's box content.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

/** Button value label, prefixed with "x". */
internal class ButtonValueItem(
    private val value: Int,
) {
    @Composable
    operator fun invoke(
        button: BoxScope,
    ) {
        // For example, a value of 3 becomes "x3", and a negative keeps its sign, so -2 becomes
        // "x-2".
        val displayValue = "x$value"
        Text(
            text = displayValue,
            color = Color.White,
            fontSize = 9.sp,
        )
    }
}
