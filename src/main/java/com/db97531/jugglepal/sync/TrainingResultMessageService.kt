/*
 * Phone-side listener for messages from the watch. It decodes each message and acts on two message
 * types and ignores the rest. A training result is stored for the UI and for background upload,
 * shown as a notification, broadcast inside the app, marked received and handed to a unique upload
 * work chain. A favorites request is answered at once from the cached catalog, if one exists. A
 * `FavoritesRefreshWorker` is then scheduled to rebuild the catalog and send a fresh copy to the
 * same node.
 */
package com.db97531.jugglepal.sync

import android.content.Intent
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.db97531.jugglepal.bridge.BackgroundCatalogStatusStore
import com.db97531.jugglepal.bridge.BackgroundResultQueueStore
import com.db97531.jugglepal.bridge.BackgroundResultStatusStore
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.ResultHandoffNotifier
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerCodec
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService

class TrainingResultMessageService : WearableListenerService() {
    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Messages the codec cannot decode produce null and are ignored.
        val message = WearDataLayerCodec.decode(messageEvent.path, messageEvent.data) ?: return
        when (message.type) {
            DeviceSyncMessageType.TRAINING_RESULT -> {
                // The same payload goes into two stores: the pending store feeds the UI, and the
                // background queue feeds the upload worker enqueued below.
                PendingResultStore(applicationContext).addResultJson(message.payloadJson)
                ResultHandoffNotifier.show(applicationContext, message.payloadJson)
                // `setPackage` limits this broadcast to receivers inside this app.
                sendBroadcast(
                    Intent(ACTION_RESULTS_UPDATED)
                        .setPackage(packageName)
                        .putExtra(EXTRA_RESULT_JSON, message.payloadJson),
                )
                BackgroundResultQueueStore(applicationContext).addResultJson(message.payloadJson)
                // The received status is keyed by the result id that the notifier extracts from
                // the payload.
                BackgroundResultStatusStore(applicationContext).markReceived(ResultHandoffNotifier.resultId(message.payloadJson))
                enqueueBackgroundResultUpload()
            }
            DeviceSyncMessageType.FAVORITES_REQUEST -> {
                val cachedCatalogJson = WearFavoriteCatalogStore(applicationContext).load()
                // A blank cache means no catalog has been saved yet, so no immediate reply is sent
                // and the watch gets the catalog only from the worker's send.
                if (cachedCatalogJson.isNotBlank()) {
                    val frame = WearDataLayerCodec.encode(
                        DeviceSyncMessage(
                            type = DeviceSyncMessageType.FAVORITES_CATALOG,
                            payloadJson = cachedCatalogJson,
                        ),
                    )
                    // The reply goes straight back to the node that sent the request, and this
                    // call does not wait for its delivery result.
                    Wearable.getMessageClient(applicationContext)
                        .sendMessage(
                            messageEvent.sourceNodeId,
                            frame.path,
                            frame.payload,
                        )
                }

                // The request is marked before scheduling, and the worker later overwrites the
                // status with success or an error.
                BackgroundCatalogStatusStore(applicationContext).markRequested()
                // This is a plain enqueue, not unique work, so each request schedules its own
                // refresh run. Each run needs a network connection and runs expedited, or as
                // normal work when the expedited quota is used up.
                WorkManager.getInstance(applicationContext).enqueue(
                    OneTimeWorkRequestBuilder<FavoritesRefreshWorker>()
                        .setInputData(
                            Data.Builder()
                                .putString(FavoritesRefreshWorker.KEY_SOURCE_NODE_ID, messageEvent.sourceNodeId)
                                .build(),
                        )
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build(),
                        )
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build(),
                )
            }
            else -> Unit
        }
    }

    /**
     * Unique work with `APPEND_OR_REPLACE` chains each new upload after any pending one. If the
     * existing chain failed or was cancelled, it is replaced instead, so one failure does not
     * block later uploads.
     */
    private fun enqueueBackgroundResultUpload() {
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            UNIQUE_RESULT_UPLOAD_WORK,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<TrainingResultUploadWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build(),
        )
    }

    companion object {
        /**
         * `ACTION_RESULTS_UPDATED` and `EXTRA_RESULT_JSON` are used by the broadcast above, so
         * in-app receivers must register for the same action and read the same extra key.
         */
        const val ACTION_RESULTS_UPDATED: String = "com.db97531.jugglepal.RESULTS_UPDATED"
        const val EXTRA_RESULT_JSON: String = "result_json"
        private const val UNIQUE_RESULT_UPLOAD_WORK = "db97531_training_result_upload_additive"
    }
}
