/*
 * Refills the observed list with history items loaded from mainActivity.
 */
package com.db97531.jugglepal.presentation

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun reloadBestItems(
    items: SnapshotStateList<HistoryItem>,
    mainActivity: MainActivity,
    context: Context
) {
    // Clearing first drops old entries before the new ones are appended.
    items.clear()
    items.addAll(mainActivity.loadHistoryItems(context))
}
