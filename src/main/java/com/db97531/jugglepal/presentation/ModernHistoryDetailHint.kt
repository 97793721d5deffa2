/*
 * Adds one static pill with navigation guidance; none of its text depends on the session being
 * shown.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ModernHistoryDetailHint(activity: MainActivity) {
    item {
        activity.ModernInfoPill(
            title = "Swipe right to go back",
            subtitle = "Classic tracker remains available in Settings for legacy edit/delete tools."
        )
    }
}
