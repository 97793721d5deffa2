/*
 * Supplies a small 9 sp "Keep" label as composable BoxScope content for a content slot.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal val KeepLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = "Keep",
        fontSize = 9.sp,
    )
}
