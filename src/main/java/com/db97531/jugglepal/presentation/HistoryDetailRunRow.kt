/*
 * Emits one lazy-list row per run, showing its one-based run number, its duration and throws per
 * second to one decimal, and its throw count.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.historyDetailRunRow(
    indexedItems: List<Pair<Int, ThrowRecord>>,
    activity: MainActivity
) {
    items(
        count = indexedItems.size,
        key = HistoryDetailItemKey({ pair -> pair.first }, indexedItems),
        contentType = HistoryDetailContentType(HistoryDetailNoContentType, indexedItems),
        itemContent = { index ->
            val (runIndex, record) = indexedItems[index]
            activity.ModernInfoPill(
                title = "Run ${runIndex + 1}",
                subtitle = "${String.format(java.util.Locale.US, "%.1f", record.durationSeconds)} s · ${String.format(java.util.Locale.US, "%.1f", record.frequency)} TPS",
                trailing = "${record.count} throws"
            )
        }
    )
}
