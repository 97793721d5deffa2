/*
 * Records in private shared preferences when a background catalog sync was last requested, last
 * succeeded and last failed, along with the item count and error text, and reads them back
 * together as one Snapshot. Each mark method writes only its own fields in one edit applied
 * asynchronously, so a snapshot can combine values from different runs.
 */
package com.db97531.jugglepal.bridge

import android.content.Context

/**
 * Stores the latest background catalog sync status.
 */
class BackgroundCatalogStatusStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun markRequested(atMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(KEY_LAST_REQUEST_AT, atMs)
            .apply()
    }

    /**
     * Clearing the error text here leaves lastError empty after a success, while lastErrorAt keeps
     * the time of the older failure.
     */
    fun markSuccess(itemCount: Int, atMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(KEY_LAST_SUCCESS_AT, atMs)
            .putInt(KEY_LAST_ITEM_COUNT, itemCount)
            .putString(KEY_LAST_ERROR, "")
            .apply()
    }

    fun markError(message: String, atMs: Long = System.currentTimeMillis()) {
        // Only the first 240 characters of the message are kept.
        prefs.edit()
            .putLong(KEY_LAST_ERROR_AT, atMs)
            .putString(KEY_LAST_ERROR, message.take(240))
            .apply()
    }

    /**
     * Keys never written read back as 0 for times, -1 for the item count and an empty error, so -1
     * means no success has been recorded yet rather than zero items.
     */
    fun snapshot(): Snapshot {
        return Snapshot(
            lastRequestAt = prefs.getLong(KEY_LAST_REQUEST_AT, 0L),
            lastSuccessAt = prefs.getLong(KEY_LAST_SUCCESS_AT, 0L),
            lastErrorAt = prefs.getLong(KEY_LAST_ERROR_AT, 0L),
            lastItemCount = prefs.getInt(KEY_LAST_ITEM_COUNT, -1),
            lastError = prefs.getString(KEY_LAST_ERROR, "") ?: ""
        )
    }

    data class Snapshot(
        val lastRequestAt: Long,
        val lastSuccessAt: Long,
        val lastErrorAt: Long,
        val lastItemCount: Int,
        val lastError: String
    )

    companion object {
        private const val PREFS_NAME = "db97531_bg_catalog_status"
        private const val KEY_LAST_REQUEST_AT = "last_request_at"
        private const val KEY_LAST_SUCCESS_AT = "last_success_at"
        private const val KEY_LAST_ERROR_AT = "last_error_at"
        private const val KEY_LAST_ITEM_COUNT = "last_item_count"
        private const val KEY_LAST_ERROR = "last_error"
    }
}
