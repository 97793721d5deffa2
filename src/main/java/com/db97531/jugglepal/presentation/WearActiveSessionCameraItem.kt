/*
 * Builds the watch pill action that starts or stops phone recording through the camera remote,
 * choosing its labels from the remote camera status.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R
import com.db97531.jugglepal.camera.CameraRemoteStatus

/** Active-session Wear action for the phone camera remote recording toggle. */
class WearActiveSessionCameraItem(
    private val activity: MainActivity,
    private val cameraStatus: CameraRemoteStatus,
    private val cameraControlEnabled: Boolean,
    private val onCameraToggle: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        // recording is checked before ready, so a status with both flags set shows the stop label,
        // and a status with neither offers to open the camera.
        val title = when {
            cameraStatus.recording -> "■ STOP"
            cameraStatus.ready -> "● REC"
            else -> "Camera unavailable"
        }
        val subtitle = when {
            cameraStatus.recording -> "Stop phone recording"
            cameraStatus.ready -> "Start phone recording"
            else -> "Open Camera on the phone"
        }
        ModernPillAction(title, subtitle, R.drawable.camera_remote, {
            // Taps are ignored while isScreenBlocked() is true or camera control is disabled, so
            // onCameraToggle only fires when both checks pass.
            if (!isScreenBlocked() && cameraControlEnabled) onCameraToggle()
        }, cameraStatus.recording)
    }
}
