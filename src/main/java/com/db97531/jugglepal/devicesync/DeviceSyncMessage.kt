package com.db97531.jugglepal.devicesync

/**
 * Application-level sync message exchanged between phone and watch.
 */
data class DeviceSyncMessage(
    val type: DeviceSyncMessageType,
    val payloadJson: String = "",
    val protocolVersion: Int = DeviceSyncProtocol.VERSION,
)
