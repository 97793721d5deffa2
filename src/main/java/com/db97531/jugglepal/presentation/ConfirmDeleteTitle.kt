/*
 * Supplies the centred white heading of the delete confirmation as a parameterless composable
 * lambda. Full width lets the centring span the screen.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.material.Text

internal val ConfirmDeleteTitle: @Composable () -> Unit = {
    Text(
        "Confirm Delete",
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        textAlign = TextAlign.Center
    )
}
