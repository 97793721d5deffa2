/*
 * Delivers device sync messages over the Wear OS Data Layer. WearDataLayerCodec turns a message
 * into a path and payload, and MessageClient sends it to the given node or, when none is given, to
 * each node that NodeClient reports as connected. Play Services failures are swallowed, so callers
 * see outcomes only as the peer flag or the send counts.
 */
package com.db97531.jugglepal.devicesync

import android.content.Context
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

/**
 * Play-Services-backed [DeviceSyncTransport].
 * Sends via the MessageClient/NodeClient Data Layer API.
 */
class WearDataLayerTransport(private val context: Context) : DeviceSyncTransport {

    override suspend fun hasConnectedPeer(): Boolean =
        runCatching {
            Wearable.getNodeClient(context).connectedNodes.await().isNotEmpty()
        }.getOrDefault(false)

    override suspend fun send(message: DeviceSyncMessage, targetId: String?): DeviceSyncSendReport {
        val frame = WearDataLayerCodec.encode(message)
        val targets = when {
            // A blank target id counts as none, so the message goes to every connected node.
            !targetId.isNullOrBlank() -> listOf(targetId)
            else -> runCatching {
                Wearable.getNodeClient(context).connectedNodes.await().map { it.id }
            }.getOrDefault(emptyList())
        }
        if (targets.isEmpty()) return DeviceSyncSendReport(attempted = 0, succeeded = 0)
        var delivered = 0
        targets.forEach { node ->
            runCatching {
                Wearable.getMessageClient(context)
                    .sendMessage(node, frame.path, frame.payload).await()
                // This runs only when await returns without throwing, so a failed node is skipped
                // and the loop moves on.
                delivered++
            }
        }
        return DeviceSyncSendReport(attempted = targets.size, succeeded = delivered)
    }
}
