/*
 * Renders the History title header through the activity and passes the back callback on unchanged;
 * the scope goes unused.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoryHeaderItem(
    activity: MainActivity,
    private val onBack: () -> Unit
) {
    private val activity = activity

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        activity.ModernScreenHeader("History", onBack)
    }
}
