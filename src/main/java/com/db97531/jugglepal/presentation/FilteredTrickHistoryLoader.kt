/*
 * Refills a Compose snapshot list with the history items that the activity loads, so observers of
 * the list see the new contents.
 */
package com.db97531.jugglepal.presentation

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun loadFilteredTrickHistory(
    items: SnapshotStateList<HistoryItem>,
    activity: MainActivity,
    context: Context,
    prefs: android.content.SharedPreferences
) {
    try {
        items.clear()
        items.addAll(activity.loadHistoryItems(context))
    } catch (e: Exception) {
        // Any exception during loading drops the saved "history" preference and clears the list,
        // leaving no items shown.
        prefs.edit().remove("history").apply()
        items.clear()
    }
}
