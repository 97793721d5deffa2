/*
 * Draws a fixed string as small white text inside a button's box content.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

/** Button label — static text. */
internal class ButtonLabelItem(
    private val label: String,
) {
    @Composable
    operator fun invoke(
        button: BoxScope,
    ) {
        // The text is always white at 9 sp and does not follow the theme colors.
        Text(
            text = label,
            color = Color.White,
            fontSize = 9.sp,
        )
    }
}
