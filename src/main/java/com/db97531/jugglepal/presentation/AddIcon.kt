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
 * Tint 0XFFFFA500 is ARGB: FF alpha keeps it opaque, and the RGB FFA500 also tints the subtract
 * icon.
 */
internal val AddIcon: @Composable BoxScope.() -> Unit = {
    Icon(painterResource(R.drawable.club_add), "Add", modifier = Modifier.size(20.dp), tint = Color(0XFFFFA500))
}
