/*
 * Renders a goal option's label, in dark text when the shared metricDelegate state holds this
 * option's key and white otherwise. Reading the state's value during composition makes the label
 * recompose whenever the selection changes.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal class WearTrickGoalLabel(
    private val key: String,
    private val label: String,
    private val metricDelegate: MutableState<String>,
) {
    @Composable
    fun BoxScope.Label() {
        Text(
            label,
            color = if (metricDelegate.value == key) Color(0xFF03101F) else Color.White,
            fontSize = 9.sp
        )
    }
}
