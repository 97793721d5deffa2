/*
 * Renders the placeholder row for an empty history list by calling the activity's info pill with
 * fixed text; the scope goes unused.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoryEmptyItem(
    activity: MainActivity
) {
    private val activity = activity

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        activity.ModernInfoPill(
            "No sessions yet",
            "Complete a trick session and it will appear here."
        )
    }
}
