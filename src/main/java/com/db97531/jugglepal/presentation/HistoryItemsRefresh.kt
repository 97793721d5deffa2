/*
 * Replaces the observable history list with freshly loaded items, clearing it first so old entries
 * never linger.
 */
package com.db97531.jugglepal.presentation

import android.content.Context

internal fun MainActivity.refreshHistoryItems(
    items: androidx.compose.runtime.snapshots.SnapshotStateList<HistoryItem>,
    context: Context
) {
    items.clear()
    items.addAll(loadHistoryItems(context))
}
