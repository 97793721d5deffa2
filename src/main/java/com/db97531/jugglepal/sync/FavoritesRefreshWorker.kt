/*
 * Rebuilds the signed-in user's favorites catalog from Firestore, caches it locally and pushes it
 * to the watch node named in the input data. The status store gets the outcome of every run.
 * `TrainingResultMessageService` enqueues this worker when a watch asks for favorites and passes
 * the asking node's id as input. Transient Firestore errors and any other exception, including a
 * failed send, end in retry. A missing node, a missing user or any other Firestore code ends in
 * failure.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.db97531.jugglepal.bridge.BackgroundCatalogStatusStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerTransport
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException

class FavoritesRefreshWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): ListenableWorker.Result {
        val status = BackgroundCatalogStatusStore(applicationContext)
        val sourceNodeId = inputData.getString(KEY_SOURCE_NODE_ID).orEmpty()
        // `orEmpty` turns a missing id into "", so a missing id and a blank id both end here, and
        // WorkManager does not reschedule this run.
        if (sourceNodeId.isBlank()) {
            status.markError("Missing Wear source node")
            return ListenableWorker.Result.failure()
        }

        val authUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user there is no uid to query, so the run fails instead of retrying.
        if (authUser == null) {
            status.markError("Native Firebase Auth has no currentUser")
            return ListenableWorker.Result.failure()
        }

        return try {
            val build = NativeFavoriteCatalogBuilder.build(
                FirebaseFirestore.getInstance(),
                authUser.uid,
            )

            // The catalog is cached before the send, so a later favorites request can be answered
            // from the cache even if this send fails.
            WearFavoriteCatalogStore(applicationContext).save(build.json)
            val sendReport = WearDataLayerTransport(applicationContext).send(
                DeviceSyncMessage(
                    type = DeviceSyncMessageType.FAVORITES_CATALOG,
                    payloadJson = build.json,
                ),
                sourceNodeId,
            )

            // `error()` throws `IllegalStateException`, which the generic catch below turns into
            // an error status and a retry.
            if (!sendReport.ok) {
                error("Could not send refreshed favorites catalog to Wear peer")
            }

            // Success is recorded only after the watch peer accepted the catalog, and the item
            // count also goes into the work's output data.
            status.markSuccess(build.itemCount)
            ListenableWorker.Result.success(Data.Builder().putInt(KEY_RESULT_ITEM_COUNT, build.itemCount).build())
        } catch (error: FirebaseFirestoreException) {
            status.markError("Firestore ${error.code.name}: ${error.message.oneLine()}")
            // The Firestore catch must stay above the generic one because this exception is itself
            // an `Exception`. The four listed codes are treated as transient, and any other code,
            // for example `PERMISSION_DENIED`, fails the run.
            when (error.code) {
                FirebaseFirestoreException.Code.UNAVAILABLE,
                FirebaseFirestoreException.Code.DEADLINE_EXCEEDED,
                FirebaseFirestoreException.Code.RESOURCE_EXHAUSTED,
                FirebaseFirestoreException.Code.ABORTED,
                -> ListenableWorker.Result.retry()
                else -> ListenableWorker.Result.failure()
            }
        } catch (error: Exception) {
            // Every other exception is retried and is recorded as its simple class name plus the
            // message flattened to one line.
            status.markError("${error.javaClass.simpleName}: ${error.message.oneLine()}")
            ListenableWorker.Result.retry()
        }
    }

    companion object {
        /**
         * The service writes this key when it enqueues the worker, so both sides must use the same
         * constant.
         */
        const val KEY_SOURCE_NODE_ID = "source_node_id"
        const val KEY_RESULT_ITEM_COUNT = "result_item_count"

        // Collapses whitespace and caps the length for the status store.
        private fun String?.oneLine(): String =
            orEmpty().replace(Regex("\\s+"), " ").trim().take(180)
    }
}
