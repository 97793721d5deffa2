/*
 * Updates nowMs each second while status shows an active recording with a start time.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.MutableState

import com.db97531.jugglepal.camera.CameraRemoteStatus

import kotlinx.coroutines.delay

internal suspend fun tickNowWhileRecording(
    status: CameraRemoteStatus,
    nowMs: MutableState<Long>
) {
    // The condition is rechecked after every one-second delay.
    while (status.recording && status.startedAtMs > 0L) {
        nowMs.value = System.currentTimeMillis()
        delay(1_000L)
    }
}
