/*
 * Draws the settings drawable as a 16 dp icon described as "Quick Controls". Its tint is the
 * theme's primary colour, so it follows whatever MaterialTheme is in effect where it is composed.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.MaterialTheme
import com.db97531.jugglepal.R

internal val QuickControlsIcon: @Composable BoxScope.() -> Unit = {
    Icon(painterResource(R.drawable.settings02), "Quick Controls", modifier = Modifier.size(16.dp), tint = MaterialTheme.colors.primary)
}
