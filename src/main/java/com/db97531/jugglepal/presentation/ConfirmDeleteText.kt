/*
 * Renders the full-width, centred white question asked before an entry is deleted. It is stored as
 * a composable lambda that takes no parameters.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.material.Text

internal val ConfirmDeleteText: @Composable () -> Unit = {
    Text(
        text = "Are you sure you want to delete this entry?",
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        textAlign = TextAlign.Center
    )
}
