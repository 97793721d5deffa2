/*
 * Asks the given node, by its id, for remote camera status and returns whether the request
 * succeeded.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient
import com.google.android.gms.wearable.Node

internal suspend fun MainActivity.requestRemoteCameraStatus(node: Node): Boolean {
    return CameraRemoteClient(applicationContext).requestStatus(node.id)
}
