/*
 * Provides a small white "Controls" heading. Its LazyItemScope receiver means it can only be
 * placed as a lazy-list item.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal val ControlsTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Controls",
        color = Color.White,
        fontSize = 14.sp,
    )
}
