/*
 * Sends one camera setting, chosen by kind, to the node that nodeId supplies. It returns false for
 * an unknown kind or a null node id.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient

internal suspend fun MainActivity.applyRemoteCameraSetting(kind: String, nodeId: () -> String?, value: String): Boolean {
    val client = CameraRemoteClient(applicationContext)
    return when (kind) {
        "format" -> client.setAspectRatio(nodeId() ?: return false, value)
        "lens" -> client.setLens(nodeId() ?: return false, value)
        "zoom" -> client.setZoom(nodeId() ?: return false, value.toFloatOrNull() ?: cameraRemoteStatus.zoomRatio)
        "quality" -> client.setQuality(nodeId() ?: return false, value)
        else -> false
    }
}
