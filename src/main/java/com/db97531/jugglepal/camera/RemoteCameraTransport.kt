/*
 * Sends the phone's camera status to connected Wear OS nodes and streams preview frames to a
 * chosen node. publish stores the status locally, writes it as an urgent data item, then messages
 * the encoded form to every connected node. sendToNode and sendPreviewFrame message a single node.
 * All sends share one single-lane coroutine scope, and every failure is silently dropped.
 */
package com.db97531.jugglepal.camera

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object RemoteCameraTransport {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope and every later publish. One send runs at a time,
     * in call order, so a watch never gets an older status after a newer one.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Saves to RemoteCameraStateStore on the caller's thread before launching, so the local copy
     * is updated even if every later send fails.
     */
    fun publish(context: Context, status: CameraRemoteStatus) {
        // Only the application context enters the coroutine, so a short-lived caller context is
        // not held while sends wait.
        val appContext = context.applicationContext
        RemoteCameraStateStore(appContext).save(status)
        scope.launch {
            // Readers of this data item must use these exact key names.
            val dataRequest = PutDataMapRequest.create("/db97531/camera/status_state").apply {
                dataMap.putInt("schemaVersion", status.schemaVersion)
                dataMap.putString("state", status.state)
                dataMap.putBoolean("ready", status.ready)
                dataMap.putBoolean("recording", status.recording)
                dataMap.putLong("startedAtMs", status.startedAtMs)
                dataMap.putString("message", status.message)
                dataMap.putLong("updatedAtMs", status.updatedAtMs)
                dataMap.putString("lens", status.lens)
                dataMap.putString("quality", status.quality)
                dataMap.putString("orientation", status.orientation)
                dataMap.putString("aspectRatio", status.aspectRatio)
                dataMap.putFloat("zoomRatio", status.zoomRatio)
                dataMap.putFloat("minZoomRatio", status.minZoomRatio)
                dataMap.putFloat("maxZoomRatio", status.maxZoomRatio)
                dataMap.putStringArrayList(
                    "supportedQualities",
                    ArrayList(status.supportedQualities ?: emptyList())
                )
                dataMap.putBoolean("previewEnabled", status.previewEnabled)
            }.asPutDataRequest().setUrgent()
            // A failed data-item write is ignored, so the messages below are still attempted.
            runCatching {
                Wearable.getDataClient(appContext).putDataItem(dataRequest).await()
            }

            // Encoded once and reused for every node.
            val payload = RemoteCameraProtocol.encode(status)
            // If node lookup fails, the list is empty and no messages are sent.
            val nodes = runCatching {
                Wearable.getNodeClient(appContext).connectedNodes.await()
            }.getOrDefault(emptyList())
            // Each node has its own runCatching, so one failing node does not stop sends to the
            // rest.
            nodes.forEach { node ->
                runCatching {
                    Wearable.getMessageClient(appContext)
                        .sendMessage(node.id, "/db97531/camera/status", payload)
                        .await()
                }
            }
        }
    }

    /**
     * Unlike publish, this neither saves the status locally nor writes the data item.
     */
    fun sendToNode(context: Context, nodeId: String, status: CameraRemoteStatus) {
        val appContext = context.applicationContext
        scope.launch {
            runCatching {
                Wearable.getMessageClient(appContext)
                    .sendMessage(nodeId, "/db97531/camera/status", RemoteCameraProtocol.encode(status))
                    .await()
            }
        }
    }

    /**
     * Frames queue in the same single-lane scope, so a large frame delays any status send launched
     * after it.
     */
    fun sendPreviewFrame(context: Context, nodeId: String, jpeg: ByteArray) {
        val appContext = context.applicationContext
        scope.launch {
            runCatching {
                Wearable.getMessageClient(appContext)
                    .sendMessage(
                        nodeId,
                        "/db97531/camera/preview/frame",
                        jpeg
                    )
                    .await()
            }
        }
    }
}
