/*
 * Draws one session-history row for a lazy list: the entry at the given index becomes a pill
 * action, and tapping it passes that entry to the click callback.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

class ModernTrickSessionsItem(
    private val items: List<HistoryItem>,
    private val activity: MainActivity,
    private val onHistoryItemClicked: (HistoryItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        activity.apply {
            ModernPillAction(
                item.dateTime,
                "${item.attempts} runs · ${item.totalThrows} throws · best ${item.maxThrow}",
                R.drawable.chronometer_v2,
                { onHistoryItemClicked(item) }
            )
        }
    }
}
