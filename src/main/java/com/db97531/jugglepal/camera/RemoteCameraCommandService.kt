/*
 * Answers Wear OS messages by their path. A status request replies to the sending node with the
 * stored CameraRemoteStatus, or with an "unavailable" copy when CameraActivity reports the remote
 * camera is not active. Command paths pass the same activity check plus the stored ready flag.
 * They are then mapped to short command names and rebroadcast inside the app as an Intent carrying
 * the payload and the sender node id. Paths not listed are ignored.
 */
package com.db97531.jugglepal.camera

import android.content.Intent
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class RemoteCameraCommandService : WearableListenerService() {
    override fun onMessageReceived(messageEvent: MessageEvent) {
        when (messageEvent.path) {
            "/db97531/camera/status/request" -> {
                // A fresh store is built per message; load falls back to a default status when
                // nothing is saved or the JSON cannot be parsed.
                val current = RemoteCameraStateStore(applicationContext).load()
                val status = if (CameraActivity.isRemoteCameraActive()) {
                    current
                } else {
                    // copy keeps every field not named here from the stored status, so only the
                    // availability-related fields are overwritten.
                    current.copy(
                        state = "unavailable",
                        ready = false,
                        recording = false,
                        startedAtMs = 0L,
                        message = "Open Camera in JugglePal",
                        updatedAtMs = System.currentTimeMillis()
                    )
                }
                // The reply goes back only to the node that asked, not to every connected node.
                RemoteCameraTransport.sendToNode(applicationContext, messageEvent.sourceNodeId, status)
            }
            "/db97531/camera/command/start",
            "/db97531/camera/command/stop",
            "/db97531/camera/preview/start",
            "/db97531/camera/preview/stop",
            "/db97531/camera/command/zoom",
            "/db97531/camera/command/quality",
            "/db97531/camera/command/orientation",
            "/db97531/camera/command/lens",
            "/db97531/camera/command/aspect" -> {
                // Unlike the status request, commands also require the stored ready flag to be
                // true.
                val status = RemoteCameraStateStore(applicationContext).load()
                // Commands are only forwarded while the camera screen is open and ready; otherwise report unavailable.
                if (!CameraActivity.isRemoteCameraActive() || !status.ready) {
                    RemoteCameraTransport.sendToNode(
                        applicationContext,
                        messageEvent.sourceNodeId,
                        status.copy(
                            state = "unavailable",
                            ready = false,
                            recording = false,
                            startedAtMs = 0L,
                            message = "Open Camera in JugglePal",
                            updatedAtMs = System.currentTimeMillis()
                        )
                    )
                    // Returning here leaves onMessageReceived, so no broadcast is sent for a
                    // rejected command.
                    return
                }
                // The else branch can only be reached by the preview stop path, because the outer
                // when admits no other path here.
                val command = when (messageEvent.path) {
                    "/db97531/camera/command/start" -> "start"
                    "/db97531/camera/command/stop" -> "stop"
                    "/db97531/camera/preview/start" -> "preview_start"
                    "/db97531/camera/command/zoom" -> "zoom"
                    "/db97531/camera/command/quality" -> "quality"
                    "/db97531/camera/command/orientation" -> "orientation"
                    "/db97531/camera/command/lens" -> "lens"
                    "/db97531/camera/command/aspect" -> "aspect"
                    else -> "preview_stop"
                }
                sendBroadcast(
                    Intent("com.db97531.jugglepal.camera.REMOTE_COMMAND").apply {
                        // Restricting the Intent to this package keeps the broadcast from reaching
                        // receivers in other apps.
                        setPackage(packageName)
                        putExtra("remote_command", command)
                        // The raw message bytes are decoded as UTF-8; an empty payload yields an
                        // empty string.
                        putExtra(
                            "remote_value",
                            String(messageEvent.data, Charsets.UTF_8)
                        )
                        // Carrying the sender id lets the receiver reply to the node that issued
                        // the command.
                        putExtra("remote_node_id", messageEvent.sourceNodeId)
                    }
                )
            }
        }
    }
}
