/*
 * Sends a favorites catalog request, or a training result serialized to JSON with Gson, over
 * WearDataLayerTransport and returns the transport's ok flag as success.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerCodec
import com.db97531.jugglepal.devicesync.WearDataLayerTransport
import com.google.gson.Gson

class WearSyncClient(private val context: Context) {
    private val gson = Gson()
    private val transport = WearDataLayerTransport(context)

    /**
     * This is true when the transport reports a connected peer, so callers can check it before
     * sending.
     */
    suspend fun hasConnectedNode(): Boolean = transport.hasConnectedPeer()

    suspend fun requestFavoriteCatalog(): Boolean {
        return transport.send(DeviceSyncMessage(DeviceSyncMessageType.FAVORITES_REQUEST)).ok
    }

    suspend fun sendResult(result: TrainingResult): Boolean {
        return transport.send(DeviceSyncMessage(DeviceSyncMessageType.TRAINING_RESULT, gson.toJson(result))).ok
    }

    companion object {
        /**
         * This delegates to the codec, so callers can unpack gzip-compressed UTF-8 payloads
         * without referring to the codec directly.
         */
        fun ungzipUtf8(bytes: ByteArray): String = WearDataLayerCodec.ungzipUtf8(bytes)
    }
}
