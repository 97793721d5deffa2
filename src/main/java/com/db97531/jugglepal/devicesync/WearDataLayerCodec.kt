/*
 * Converts sync messages to Wear Data Layer frames and back. Encoding looks up the path for the
 * message type and chooses a payload form by type: gzip-compressed UTF-8 for the favorites
 * catalog, empty bytes for the three signal-only requests, and raw UTF-8 JSON otherwise. Decoding
 * reverses the lookup and the payload form, returning null for unknown paths or unreadable gzip
 * data.
 */
package com.db97531.jugglepal.devicesync

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Maps sync messages to and from Wear Data Layer paths and payloads. */
object WearDataLayerCodec {
    /**
     * Exact-match lookup that is the inverse of pathForType; any other path, including one with a
     * trailing slash, yields null.
     */
    fun typeForPath(path: String): DeviceSyncMessageType? = when (path) {
        "/db97531/training-plan" -> DeviceSyncMessageType.TRAINING_PLAN
        "/db97531/training-result" -> DeviceSyncMessageType.TRAINING_RESULT
        "/db97531/training-result-ack" -> DeviceSyncMessageType.TRAINING_RESULT_ACK
        "/db97531/favorites-catalog" -> DeviceSyncMessageType.FAVORITES_CATALOG
        "/db97531/favorites-request" -> DeviceSyncMessageType.FAVORITES_REQUEST
        "/db97531/sync-request" -> DeviceSyncMessageType.SYNC_REQUEST
        "/db97531/test-reset" -> DeviceSyncMessageType.TEST_RESET
        else -> null
    }

    /**
     * Exhaustive when, so a new message type fails compilation until it gets a path; keep it in
     * step with typeForPath.
     */
    fun pathForType(type: DeviceSyncMessageType): String = when (type) {
        DeviceSyncMessageType.TRAINING_PLAN -> "/db97531/training-plan"
        DeviceSyncMessageType.TRAINING_RESULT -> "/db97531/training-result"
        DeviceSyncMessageType.TRAINING_RESULT_ACK -> "/db97531/training-result-ack"
        DeviceSyncMessageType.FAVORITES_CATALOG -> "/db97531/favorites-catalog"
        DeviceSyncMessageType.FAVORITES_REQUEST -> "/db97531/favorites-request"
        DeviceSyncMessageType.SYNC_REQUEST -> "/db97531/sync-request"
        DeviceSyncMessageType.TEST_RESET -> "/db97531/test-reset"
    }

    fun encode(message: DeviceSyncMessage): WearDataLayerFrame = WearDataLayerFrame(
        path = pathForType(message.type),
        payload = when (message.type) {
            DeviceSyncMessageType.FAVORITES_CATALOG -> gzipUtf8(message.payloadJson)
            // Signal-only types send zero bytes; any payloadJson they carry is dropped.
            DeviceSyncMessageType.FAVORITES_REQUEST,
            DeviceSyncMessageType.SYNC_REQUEST,
            DeviceSyncMessageType.TEST_RESET -> ByteArray(0)
            else -> message.payloadJson.toByteArray(Charsets.UTF_8)
        },
    )

    fun decode(path: String, payload: ByteArray): DeviceSyncMessage? {
        val type = typeForPath(path) ?: return null
        // A corrupt or non-gzip catalog payload makes ungzipUtf8 throw; runCatching turns that
        // into a null message.
        val json = runCatching {
            when (type) {
                DeviceSyncMessageType.FAVORITES_CATALOG -> ungzipUtf8(payload)
                DeviceSyncMessageType.FAVORITES_REQUEST,
                DeviceSyncMessageType.SYNC_REQUEST,
                DeviceSyncMessageType.TEST_RESET -> ""
                else -> payload.toString(Charsets.UTF_8)
            }
        }.getOrNull() ?: return null
        return DeviceSyncMessage(type = type, payloadJson = json)
    }

    /**
     * Closing the gzip stream through use writes the trailer before out is read.
     */
    fun gzipUtf8(value: String): ByteArray = ByteArrayOutputStream().let { out ->
        GZIPOutputStream(out).use { gzip -> gzip.write(value.toByteArray(Charsets.UTF_8)) }
        out.toByteArray()
    }

    fun ungzipUtf8(bytes: ByteArray): String =
        GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use { reader ->
            reader.readText()
        }
}
