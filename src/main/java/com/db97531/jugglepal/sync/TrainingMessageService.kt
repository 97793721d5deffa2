/*
 * Receives Wear Data Layer messages, decodes them with WearDataLayerCodec and acts on each by its
 * type. Training plans and favorite catalogs are parsed from JSON with Gson, version-checked and
 * saved through TrainingRepository. Result acknowledgements mark ids confirmed in
 * HistorySyncStateStore. A sync request passes the sender's node id to BackgroundHistorySync, and
 * a test reset wipes stored data. Each change that is stored is followed by a broadcast limited to
 * this app's package, and payloads that are malformed or unsupported are dropped silently.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import android.content.Intent
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.data.TrainingPlan
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.data.WearFavoriteCatalog
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerCodec
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TrainingMessageService : WearableListenerService() {
    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Messages the codec cannot decode come back as null and are ignored.
        val message = WearDataLayerCodec.decode(messageEvent.path, messageEvent.data) ?: return
        when (message.type) {
            DeviceSyncMessageType.TRAINING_PLAN -> {
                // A parse failure becomes null and ends handling, with nothing saved or broadcast.
                val plan = runCatching {
                    Gson().fromJson(message.payloadJson, TrainingPlan::class.java)
                }.getOrNull() ?: return
                // Only supported schema versions with an id and at least one exercise are stored
                if (plan.schemaVersion !in 1..3 || plan.id.isBlank() || plan.exercises.isEmpty()) return
                // The plan is saved before the broadcast is sent, so a receiver that reads the
                // repository sees the new plan.
                TrainingRepository(applicationContext).savePlan(plan)
                sendBroadcast(Intent(ACTION_PLAN_UPDATED).setPackage(packageName))
            }
            DeviceSyncMessageType.FAVORITES_CATALOG -> {
                val catalog = runCatching {
                    Gson().fromJson(message.payloadJson, WearFavoriteCatalog::class.java)
                }.getOrNull() ?: return
                // Only catalog schema versions 1 and 2 are accepted; for example, a version 3
                // catalog is dropped without a broadcast.
                if (catalog.schemaVersion !in 1..2) return
                TrainingRepository(applicationContext).saveFavoriteCatalog(catalog)
                sendBroadcast(Intent(ACTION_FAVORITES_UPDATED).setPackage(packageName))
            }
            DeviceSyncMessageType.TRAINING_RESULT_ACK -> {
                // TypeToken keeps the List<String> element type for Gson. A malformed payload
                // yields an empty list, and blank ids are filtered out, so ["a", ""] confirms only
                // "a".
                val type = object : TypeToken<List<String>>() {}.type
                val confirmedIds = runCatching {
                    Gson().fromJson<List<String>>(message.payloadJson, type)
                }.getOrDefault(emptyList()).filter(String::isNotBlank)
                // When no usable id remains, nothing is marked and no broadcast is sent.
                if (confirmedIds.isNotEmpty()) {
                    HistorySyncStateStore(applicationContext).markConfirmed(confirmedIds)
                    sendBroadcast(
                        Intent(ACTION_RESULT_ACK)
                            .setPackage(packageName)
                            .putStringArrayListExtra(EXTRA_RESULT_IDS, ArrayList(confirmedIds)),
                    )
                }
            }
            DeviceSyncMessageType.SYNC_REQUEST -> {
                // The reply is addressed to the node that asked, identified by sourceNodeId.
                BackgroundHistorySync(applicationContext).sendPendingToNode(messageEvent.sourceNodeId)
            }
            DeviceSyncMessageType.TEST_RESET -> {
                // Three keys are removed from app_prefs before the repository and sync state are
                // cleared; apply writes the removal asynchronously.
                applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("history")
                    .remove("recorded_records")
                    .remove("db97531_synced_history_ids_v1")
                    .apply()
                TrainingRepository(applicationContext).clearAll()
                HistorySyncStateStore(applicationContext).clear()
                sendBroadcast(Intent(ACTION_TEST_RESET).setPackage(packageName))
            }
            else -> Unit
        }
    }

    /**
     * These are the broadcast actions and the extra key, and every intent also sets this app's
     * package as its target.
     */
    companion object {
        const val ACTION_PLAN_UPDATED = "com.db97531.jugglepal.PLAN_UPDATED"
        const val ACTION_FAVORITES_UPDATED = "com.db97531.jugglepal.FAVORITES_UPDATED"
        const val ACTION_RESULT_ACK = "com.db97531.jugglepal.RESULT_ACK"
        const val ACTION_TEST_RESET = "com.db97531.jugglepal.TEST_RESET"
        const val EXTRA_RESULT_IDS = "result_ids"
    }
}
