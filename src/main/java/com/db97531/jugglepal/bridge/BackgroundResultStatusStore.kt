package com.db97531.jugglepal.bridge

import android.content.Context

/**
 * Stores the latest status of the additive background results bridge.
 */
class BackgroundResultStatusStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun markReceived(resultId: String, atMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(KEY_LAST_RECEIVED_AT, atMs)
            .putString(KEY_LAST_RESULT_ID, resultId)
            .apply()
    }

    /**
     * A cloud success clears the error text.
     */
    fun markCloudSuccess(resultId: String, atMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(KEY_LAST_CLOUD_SUCCESS_AT, atMs)
            .putString(KEY_LAST_RESULT_ID, resultId)
            .putString(KEY_LAST_ERROR, "")
            .apply()
    }

    /**
     * The message is cut to 240 characters.
     */
    fun markError(message: String, atMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(KEY_LAST_ERROR_AT, atMs)
            .putString(KEY_LAST_ERROR, message.take(240))
            .apply()
    }

    /**
     * Unset timestamps read as 0 and unset texts as "".
     */
    fun snapshot(): Snapshot = Snapshot(
        lastReceivedAt = prefs.getLong(KEY_LAST_RECEIVED_AT, 0L),
        lastCloudSuccessAt = prefs.getLong(KEY_LAST_CLOUD_SUCCESS_AT, 0L),
        lastResultId = prefs.getString(KEY_LAST_RESULT_ID, "") ?: "",
        lastError = prefs.getString(KEY_LAST_ERROR, "") ?: "",
    )

    data class Snapshot(
        val lastReceivedAt: Long,
        val lastCloudSuccessAt: Long,
        val lastResultId: String,
        val lastError: String,
    )

    companion object {
        private const val PREFS_NAME = "db97531_bg_result_status"
        private const val KEY_LAST_RECEIVED_AT = "last_received_at"
        private const val KEY_LAST_CLOUD_SUCCESS_AT = "last_cloud_success_at"
        private const val KEY_LAST_ERROR_AT = "last_error_at"
        private const val KEY_LAST_RESULT_ID = "last_result_id"
        private const val KEY_LAST_ERROR = "last_error"
    }
}
