/*
 * Holds the contract shared with the phone: the capability name used for discovery, the message
 * path for each command and status, and the JSON encoding of CameraRemoteStatus.
 */
package com.db97531.jugglepal.camera

import com.google.gson.Gson

object RemoteCameraProtocol {
    const val CAPABILITY_PHONE = "db97531_remote_camera_phone"

    const val PATH_STATUS_REQUEST = "/db97531/camera/status/request"
    const val PATH_STATUS_DATA = "/db97531/camera/status_state"
    const val PATH_STATUS_MESSAGE = "/db97531/camera/status"
    const val PATH_COMMAND_START = "/db97531/camera/command/start"
    const val PATH_COMMAND_STOP = "/db97531/camera/command/stop"
    const val PATH_COMMAND_LENS = "/db97531/camera/command/lens"
    const val PATH_COMMAND_QUALITY = "/db97531/camera/command/quality"
    const val PATH_COMMAND_ORIENTATION = "/db97531/camera/command/orientation"
    const val PATH_COMMAND_ASPECT = "/db97531/camera/command/aspect"
    const val PATH_COMMAND_ZOOM = "/db97531/camera/command/zoom"
    const val PATH_PREVIEW_START = "/db97531/camera/preview/start"
    const val PATH_PREVIEW_STOP = "/db97531/camera/preview/stop"
    const val PATH_PREVIEW_FRAME = "/db97531/camera/preview/frame"

    private val gson = Gson()

    /**
     * Property names become the JSON keys, so renaming a property changes the wire format on both
     * sides.
     */
    fun encode(status: CameraRemoteStatus): ByteArray = gson.toJson(status).toByteArray(Charsets.UTF_8)

    /**
     * Returns null instead of throwing when the bytes cannot be parsed into a status, so callers
     * must handle a missing result.
     */
    fun decode(bytes: ByteArray): CameraRemoteStatus? = runCatching {
        gson.fromJson(String(bytes, Charsets.UTF_8), CameraRemoteStatus::class.java)
    }.getOrNull()
}
