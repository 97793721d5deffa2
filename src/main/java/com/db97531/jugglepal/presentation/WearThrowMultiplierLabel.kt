/*
 * Renders the ×value text inside a multiplier button. The text is black when value equals
 * activity.throwMultiplier, the same test the button uses for its accent background, and white
 * otherwise.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal class WearThrowMultiplierLabel(
    private val activity: MainActivity,
    private val value: Int,
) {
    @Composable
    fun BoxScope.Label() {
        Text(
            "×$value",
            color = if (activity.throwMultiplier == value) Color.Black else Color.White,
            fontSize = 9.sp
        )
    }
}
