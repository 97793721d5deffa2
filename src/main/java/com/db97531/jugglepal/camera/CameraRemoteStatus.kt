/*
 * Holds the phone camera's state and settings, sent as JSON by RemoteCameraProtocol. The state
 * field takes one of the companion's string values.
 */
package com.db97531.jugglepal.camera

/**
 * Every parameter has a default, so a no-argument constructor exists, and fields missing from
 * incoming JSON keep these values.
 */
data class CameraRemoteStatus(
    val schemaVersion: Int = 3,
    val state: String = STATE_UNAVAILABLE,
    val ready: Boolean = false,
    val recording: Boolean = false,
    val startedAtMs: Long = 0L,
    val message: String = "",
    val updatedAtMs: Long = 0L,
    val lens: String = "rear",
    val quality: String = "fhd",
    val orientation: String = "auto",
    val aspectRatio: String = "auto",
    val zoomRatio: Float = 1f,
    val minZoomRatio: Float = 1f,
    val maxZoomRatio: Float = 1f,
    val supportedQualities: List<String>? = emptyList(),
    val previewEnabled: Boolean = false,
) {
    companion object {
        const val STATE_UNAVAILABLE = "unavailable"
        const val STATE_READY = "ready"
        const val STATE_RECORDING = "recording"
        const val STATE_ERROR = "error"
    }
}
