/*
 * Adds one lazy-list pill showing the session's date-time as text and its total duration formatted
 * by toTimeAnnotated.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ModernHistoryDetailDate(activity: MainActivity, item: HistoryItem) {
    item {
        activity.ModernInfoPill(
            title = item.dateTime.toString(),
            subtitle = "Session · ${item.totalDuration.toTimeAnnotated()}"
        )
    }
}
