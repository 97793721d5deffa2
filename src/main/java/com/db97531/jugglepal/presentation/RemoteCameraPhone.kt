/*
 * Looks up the connected phone node through the camera remote client, or returns null.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteClient
import com.google.android.gms.wearable.Node

internal suspend fun MainActivity.findRemotePhone(): Node? {
    return CameraRemoteClient(applicationContext).findPhone()
}
