/*
 * Sends stored history entries that are not yet confirmed to one Wear node as training-result
 * messages. History JSON from shared preferences is mapped entry by entry against the loaded plan,
 * and ids that are already confirmed are skipped. Each result is encoded into a message frame, and
 * the outcome of each send is recorded per id.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerCodec
import com.db97531.jugglepal.presentation.HistoryItem
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BackgroundHistorySync(
    private val context: Context
) {
    private val gson = Gson()

    fun sendPendingToNode(nodeId: String) {
        // A blank node id returns before any storage is read.
        if (nodeId.isBlank()) return
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val json = prefs.getString("history", "[]") ?: "[]"
        // Malformed JSON yields an empty list, so the method returns without sending anything.
        val historyItems = runCatching {
            gson.fromJson<List<HistoryItem>>(json, object : TypeToken<List<HistoryItem>>() {}.type)
        }.getOrDefault(emptyList())
        if (historyItems.isEmpty()) return

        val stateStore = HistorySyncStateStore(context)
        val confirmed = stateStore.confirmedIds()
        val repository = TrainingRepository(context)
        val plan = repository.loadPlan()

        historyItems.forEach { item ->
            val result = runCatching { OriginalHistoryResultMapper.toTrainingResult(item, plan) }.getOrNull() ?: return@forEach
            if (confirmed.contains(result.id)) return@forEach
            val frame = WearDataLayerCodec.encode(
                DeviceSyncMessage(
                    type = DeviceSyncMessageType.TRAINING_RESULT,
                    payloadJson = gson.toJson(result)
                )
            )
            // Each entry is sent on its own. markSent or markFailed runs later in a callback,
            // after this method has already returned.
            Wearable.getMessageClient(context)
                .sendMessage(nodeId, frame.path, frame.payload)
                .addOnSuccessListener { stateStore.markSent(listOf(result.id)) }
                .addOnFailureListener { stateStore.markFailed(listOf(result.id)) }
        }
    }
}
