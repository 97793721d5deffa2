/*
 * Holds a BoxScope content lambda that draws the club_sub drawable as a 24 dp icon with a fixed
 * tint.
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

/**
 * Screen readers announce "Subtract", the content description.
 */
internal val SubtractIcon: @Composable BoxScope.() -> Unit = {
    Icon(painterResource(R.drawable.club_sub), "Subtract", modifier = Modifier.size(24.dp), tint = Color(0XFFFFA500))
}
