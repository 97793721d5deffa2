/*
 * Turns camera preview on when the phone is reachable and preview is off.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.camera.CameraRemoteStatus

internal fun previewWhenPhoneReachable(
    phoneReachable: Boolean,
    status: CameraRemoteStatus,
    onPreview: (Boolean) -> Unit
) {
    if (phoneReachable && !status.previewEnabled) onPreview(true)
}
