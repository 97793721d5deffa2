package com.db97531.jugglepal.devicesync

/**
 * Platform implementation of one physical watch-sync path.
 */
interface DeviceSyncTransport {
    suspend fun hasConnectedPeer(): Boolean

    /**
     * Read ok on the returned report to learn whether anything was delivered.
     */
    suspend fun send(message: DeviceSyncMessage, targetId: String? = null): DeviceSyncSendReport
}
