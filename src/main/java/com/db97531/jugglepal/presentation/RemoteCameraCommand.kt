/*
 * Starts or stops remote camera capture on the node that nodeId supplies, and returns false
 * whenever that supplier yields null.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient

internal suspend fun MainActivity.runRemoteCameraCommand(start: Boolean, nodeId: () -> String?): Boolean {
    val client = CameraRemoteClient(applicationContext)
    return if (start) {
        // Starting first stops the preview, ignoring its result, and then calls nodeId again for
        // the start request.
        client.stopPreview(nodeId() ?: return false)
        client.start(nodeId() ?: return false)
    } else {
        client.stop(nodeId() ?: return false)
    }
}
