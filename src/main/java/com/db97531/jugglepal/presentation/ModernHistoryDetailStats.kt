/*
 * Adds a pill with the run count, the total throws, the caller-supplied average to one decimal in
 * US format, and the best throw.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ModernHistoryDetailStats(
    activity: MainActivity,
    item: HistoryItem,
    average: Float
) {
    item {
        activity.ModernInfoPill(
            title = "${item.attempts} runs",
            subtitle = "${item.totalThrows} throws · ${String.format(java.util.Locale.US, "%.1f", average)} avg",
            trailing = "best ${item.maxThrow}"
        )
    }
}
