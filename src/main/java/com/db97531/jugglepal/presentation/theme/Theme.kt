/*
 * Wraps composable content in the Wear Compose MaterialTheme using its default styling.
 */
package com.db97531.jugglepal.presentation.theme

import androidx.compose.runtime.Composable
import androidx.wear.compose.material.MaterialTheme

@Composable
fun JugglerPalTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        content = content
    )
}
