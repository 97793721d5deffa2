/*
 * Controls a camera on a paired phone over the Wearable Data Layer. findPhone picks a reachable
 * node that advertises the phone capability, and callers pass that node's id to each command
 * method. Each command method sends one message on its protocol path, with the value as UTF-8
 * text. The client keeps no node state between calls.
 */
package com.db97531.jugglepal.camera

import android.content.Context
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

class CameraRemoteClient(context: Context) {
    /**
     * Only the application context is kept, and the Wearable clients are fetched from it on each
     * call.
     */
    private val app = context.applicationContext

    /**
     * Returns null when no reachable node advertises the capability.
     */
    suspend fun findPhone(): Node? {
        val capability = Wearable.getCapabilityClient(app)
            .getCapability(RemoteCameraProtocol.CAPABILITY_PHONE, CapabilityClient.FILTER_REACHABLE)
            .await()
        // Prefer nearby nodes over ones only reachable through the cloud.
        return capability.nodes.sortedByDescending { it.isNearby }.firstOrNull()
    }

    suspend fun requestStatus(nodeId: String) = send(nodeId, RemoteCameraProtocol.PATH_STATUS_REQUEST)
    suspend fun start(nodeId: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_START)
    suspend fun stop(nodeId: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_STOP)
    suspend fun setLens(nodeId: String, lens: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_LENS, lens)
    suspend fun setQuality(nodeId: String, quality: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_QUALITY, quality)
    suspend fun setOrientation(nodeId: String, orientation: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_ORIENTATION, orientation)
    suspend fun setAspectRatio(nodeId: String, aspectRatio: String) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_ASPECT, aspectRatio)
    /**
     * The ratio is sent as its text form, so 1.5f becomes the payload "1.5", and the receiver must
     * parse text rather than float bytes.
     */
    suspend fun setZoom(nodeId: String, zoomRatio: Float) = send(nodeId, RemoteCameraProtocol.PATH_COMMAND_ZOOM, zoomRatio.toString())
    suspend fun startPreview(nodeId: String) = send(nodeId, RemoteCameraProtocol.PATH_PREVIEW_START)
    suspend fun stopPreview(nodeId: String) = send(nodeId, RemoteCameraProtocol.PATH_PREVIEW_STOP)

    // Returns false instead of throwing when the message could not be sent.
    private suspend fun send(nodeId: String, path: String, value: String = ""): Boolean {
        // True means only that the send task completed, not that the phone carried out the
        // command.
        return runCatching {
            Wearable.getMessageClient(app)
                .sendMessage(nodeId, path, value.toByteArray(Charsets.UTF_8))
                .await()
            true
        }.getOrDefault(false)
    }
}
