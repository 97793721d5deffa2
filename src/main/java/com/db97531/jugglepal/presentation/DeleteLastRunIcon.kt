/*
 * Draws the trash drawable as a 17 dp icon with a content description for accessibility, tinted
 * with a fixed opaque colour rather than a theme colour. It is BoxScope content, for a content
 * slot.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.db97531.jugglepal.R

internal val DeleteLastRunIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painterResource(R.drawable.trash),
        "Delete last run",
        modifier = Modifier.size(17.dp),
        tint = Color(0XFFFFA9BE)
    )
}
