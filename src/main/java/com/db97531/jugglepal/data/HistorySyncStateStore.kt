/*
 * Tracks each history result ID's sync status in three private SharedPreferences string sets:
 * sent, failed and confirmed. The mark methods move IDs between sets under the instance lock and
 * persist them with apply. state checks confirmed, then failed, then sent, and falls back to
 * PENDING.
 */
package com.db97531.jugglepal.data

import android.content.Context
import android.content.SharedPreferences

class HistorySyncStateStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    enum class State { PENDING, SENT, CONFIRMED, FAILED }

    /**
     * An ID found in several sets reports the first match; for example, one in both failed and
     * sent reports FAILED.
     */
    fun state(resultId: String): State {
        if (resultId.isBlank()) return State.PENDING
        return when {
            resultId in confirmedIds() -> State.CONFIRMED
            resultId in failedIds() -> State.FAILED
            resultId in sentIds() -> State.SENT
            else -> State.PENDING
        }
    }

    @Synchronized
    fun markSent(ids: Collection<String>) {
        val cleanIds = ids.filter { it.isNotBlank() }.toSet()
        if (cleanIds.isEmpty()) return
        val updatedSent = sentIds().toMutableSet().also { it.addAll(cleanIds) }
        // Sending an ID again clears an earlier failure, so a resent ID stops reporting FAILED.
        val updatedFailed = failedIds().toMutableSet().also { it.removeAll(cleanIds) }
        prefs.edit().putStringSet(KEY_SENT, updatedSent).putStringSet(KEY_FAILED, updatedFailed).apply()
    }

    @Synchronized
    fun markFailed(ids: Collection<String>) {
        val cleanIds = ids.filter { it.isNotBlank() }.toSet()
        if (cleanIds.isEmpty()) return
        // Sent membership is left in place, so the ID sits in both sets and state reports FAILED.
        val updatedFailed = failedIds().toMutableSet().also { it.addAll(cleanIds) }
        prefs.edit().putStringSet(KEY_FAILED, updatedFailed).apply()
    }

    @Synchronized
    fun markConfirmed(ids: Collection<String>) {
        val cleanIds = ids.filter { it.isNotBlank() }.toSet()
        if (cleanIds.isEmpty()) return
        val updatedConfirmed = confirmedIds().toMutableSet().also { it.addAll(cleanIds) }
        // Confirmation removes the ID from sent and failed, so it stays only in the confirmed set.
        val updatedSent = sentIds().toMutableSet().also { it.removeAll(cleanIds) }
        val updatedFailed = failedIds().toMutableSet().also { it.removeAll(cleanIds) }
        prefs.edit()
            .putStringSet(KEY_CONFIRMED, updatedConfirmed)
            .putStringSet(KEY_SENT, updatedSent)
            .putStringSet(KEY_FAILED, updatedFailed)
            .apply()
    }

    /**
     * Copies the stored set, since the one returned by getStringSet must not be modified; a
     * missing key yields an empty set.
     */
    fun confirmedIds(): Set<String> = prefs.getStringSet(KEY_CONFIRMED, emptySet()).orEmpty().toSet()

    fun sentIds(): Set<String> = prefs.getStringSet(KEY_SENT, emptySet()).orEmpty().toSet()
    fun failedIds(): Set<String> = prefs.getStringSet(KEY_FAILED, emptySet()).orEmpty().toSet()

    /**
     * Unsynchronized; removes every key in this preference file.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "db97531_history_sync_v2"
        private const val KEY_SENT = "sent_ids"
        private const val KEY_FAILED = "failed_ids"
        private const val KEY_CONFIRMED = "confirmed_ids"
    }
}
