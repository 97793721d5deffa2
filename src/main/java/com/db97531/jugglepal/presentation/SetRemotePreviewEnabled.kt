/*
 * Starts or stops the camera preview on the given node, using a new CameraRemoteClient built from
 * the application context.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient

internal suspend fun MainActivity.setRemotePreviewEnabled(
    enabled: Boolean,
    nodeId: String,
): Boolean {
    val client = CameraRemoteClient(applicationContext)
    return if (enabled) client.startPreview(nodeId) else client.stopPreview(nodeId)
}
