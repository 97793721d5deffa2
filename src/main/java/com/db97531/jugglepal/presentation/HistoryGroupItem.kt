/*
 * Renders one summary row for a group of history sessions: it reads the entry at the given index,
 * which must lie within items, totals its sessions, and passes the text to the activity's pill
 * action, whose tap handler reports the group key.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

internal class HistoryGroupItem(
    items: List<Map.Entry<String, List<HistoryItem>>>,
    activity: MainActivity,
    onGroupSelected: (String) -> Unit
) {
    private val items = items

    private val activity = activity

    private val onGroupSelected = onGroupSelected

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val entry = items[index]
        val (name, sessions) = entry
        // A blank name such as "  " is shown as "Workout", but the callback still gets the
        // original key.
        val displayName = name.ifBlank { "Workout" }
        val totalRuns = sessions.sumOf { session -> session.attempts }
        val totalThrows = sessions.sumOf { session -> session.totalThrows }
        // An empty session list shows best 0 instead of throwing.
        val bestThrow = sessions.maxOfOrNull { session -> session.maxThrow } ?: 0
        activity.ModernPillAction(
            displayName,
            "${sessions.size} sessions · $totalRuns runs · $totalThrows throws · best $bestThrow",
            R.drawable.chronometer,
            { onGroupSelected(entry.key) }
        )
    }
}
