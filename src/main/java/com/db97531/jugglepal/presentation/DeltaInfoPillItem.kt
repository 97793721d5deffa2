/*
 * Draws one lazy-list row: an info pill that shows the current throws-per-point value.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeltaInfoPillItem(
    private val activity: MainActivity,
    private val delta: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading delta.value here makes the row recompose whenever that state changes.
        activity.ModernInfoPill(
            "Δ ${delta.value} throws",
            "Each Δ throws gives 1 base point",
            "streak bonus",
        )
    }
}
