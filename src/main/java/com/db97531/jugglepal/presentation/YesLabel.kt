/*
 * Holds a BoxScope content lambda that shows the text YES in white 10 sp Wear text.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

/**
 * Any slot that takes a BoxScope composable lambda can use it.
 */
internal val YesLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = "YES",
        color = Color.White,
        fontSize = 10.sp
    )
}
