/*
 * Asks a new CameraRemoteClient for the phone node, which may be null.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient
import com.google.android.gms.wearable.Node

internal suspend fun MainActivity.findRemoteNode(): Node? {
    return CameraRemoteClient(applicationContext).findPhone()
}
