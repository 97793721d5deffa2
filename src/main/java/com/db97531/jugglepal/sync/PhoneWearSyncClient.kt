/*
 * Sends typed device-sync messages from the phone to the watch and turns each transport report
 * into a user-facing `SendOutcome`. Every public send method builds a `DeviceSyncMessage` and
 * passes it to `sendMessage`, which is the only place the transport is called. The only state the
 * methods share is a single transport instance.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerCodec
import com.db97531.jugglepal.devicesync.WearDataLayerTransport
import com.google.gson.Gson

class PhoneWearSyncClient(private val context: Context) {
    /**
     * One transport is created per client, and every send on this client reuses it.
     */
    private val transport = WearDataLayerTransport(context)

    suspend fun sendFavoriteCatalog(json: String): SendOutcome {
        return sendMessage(
            message = DeviceSyncMessage(
                type = DeviceSyncMessageType.FAVORITES_CATALOG,
                payloadJson = json,
            ),
            successMessage = "Favorites synced to JugglePal",
        )
    }

    suspend fun sendTrainingPlan(json: String): SendOutcome {
        return sendMessage(
            message = DeviceSyncMessage(
                type = DeviceSyncMessageType.TRAINING_PLAN,
                payloadJson = json,
            ),
            successMessage = "Sent to JugglePal",
        )
    }

    /**
     * Reset and sync-request messages carry only a type and no payload.
     */
    suspend fun sendTestReset(): SendOutcome {
        return sendMessage(
            message = DeviceSyncMessage(type = DeviceSyncMessageType.TEST_RESET),
            successMessage = "JugglePal reset requested",
        )
    }

    suspend fun requestPendingResults(): SendOutcome {
        return sendMessage(
            message = DeviceSyncMessage(type = DeviceSyncMessageType.SYNC_REQUEST),
            successMessage = "JugglePal sync requested",
        )
    }

    suspend fun sendResultAcknowledgements(ids: Collection<String>): SendOutcome {
        // Blank ids are dropped and duplicates are removed in their first-seen order, so ["a", "",
        // "a", "b"] becomes ["a", "b"], which is sent as a JSON array.
        val cleanIds = ids.filter { it.isNotBlank() }.distinct()
        // If no ids remain, nothing is sent and the call still reports success.
        if (cleanIds.isEmpty()) return SendOutcome(ok = true, message = "No JugglePal confirmations pending")
        return sendMessage(
            message = DeviceSyncMessage(
                type = DeviceSyncMessageType.TRAINING_RESULT_ACK,
                payloadJson = Gson().toJson(cleanIds),
            ),
            successMessage = "JugglePal cloud sync confirmed",
        )
    }

    private suspend fun sendMessage(
        message: DeviceSyncMessage,
        successMessage: String,
    ): SendOutcome {
        val report = transport.send(message)
        // The report's `ok` flag is checked first. Otherwise `attempted == 0` tells "no watch
        // reachable" apart from "a watch was tried but the delivery failed".
        return when {
            report.ok -> SendOutcome(ok = true, message = successMessage)
            report.attempted == 0 -> SendOutcome(ok = false, message = "No JugglePal watch connected")
            else -> SendOutcome(ok = false, message = "JugglePal did not receive the data")
        }
    }

    companion object {
        /**
         * Delegates to the shared codec so callers can gzip a string without depending on
         * `devicesync`.
         */
        fun gzipUtf8(value: String): ByteArray {
            return WearDataLayerCodec.gzipUtf8(value)
        }
    }
}
