/*
 * Adds a header item titled by the session note, which falls back to "Session" when the note is
 * blank, and passes onBack through.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ModernHistoryDetailHeader(
    activity: MainActivity,
    item: HistoryItem,
    onBack: () -> Unit
) {
    item {
        activity.ModernScreenHeader(
            title = item.note.ifBlank { "Session" },
            onBack = onBack
        )
    }
}
