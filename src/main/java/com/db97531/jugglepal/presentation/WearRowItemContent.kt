/*
 * Draws one circular 36dp button for the multiplier found at index in items. The button uses the
 * modernAccent background when that value equals activity.throwMultiplier and modernCard
 * otherwise. A click sets the multiplier through SetWearThrowMultiplierAction.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults

internal class WearRowItemContent(
    private val items: List<Int>,
    private val activity: MainActivity,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val value = items[index]
        // The button is disabled while activity.isScreenBlocked() returns true.
        val enabled = !activity.isScreenBlocked()
        val colors = ButtonDefaults.buttonColors(
            backgroundColor = if (activity.throwMultiplier == value) activity.modernAccent
            else activity.modernCard
        )
        // Keyed on activity and value, so one callback instance survives recomposition while the
        // item is unchanged; for value 3 the action is built once.
        val onClick = remember(activity, value) {
            SetWearThrowMultiplierAction(activity, value)
        }
        Button(
            onClick = onClick,
            modifier = Modifier.size(36.dp),
            enabled = enabled,
            colors = colors,
            shape = CircleShape
        ) {
            with(WearThrowMultiplierLabel(activity, value)) {
                Label()
            }
        }
    }
}
