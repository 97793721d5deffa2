/*
 * Fills the enclosing Box with a primary-tinted icon chosen by swapCount. A value of 0 shows the
 * throw-counting drawable, 1 shows the chronometer drawable, and any other value draws nothing.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.wear.compose.material.MaterialTheme
import com.db97531.jugglepal.R

@Composable
internal fun BoxScope.GroupedSwapCountIcon(swapCount: Int) {
    if (swapCount == 0) {
        Icon(
            painter = painterResource(id = R.drawable.finger_counting),
            contentDescription = "Throws count",
            modifier = Modifier.fillMaxSize(),
            tint = MaterialTheme.colors.primary,
        )
    }
    // Both checks are separate ifs, but they test different values, so at most one icon is drawn
    // for any swapCount.
    if (swapCount == 1) {
        Icon(
            painter = painterResource(id = R.drawable.chronometer_v2),
            contentDescription = "Time count",
            modifier = Modifier.fillMaxSize(),
            tint = MaterialTheme.colors.primary,
        )
    }
}
