/*
 * Counts send attempts; ok holds when at least one delivery succeeded.
 */
package com.db97531.jugglepal.devicesync

data class DeviceSyncSendReport(
    val attempted: Int,
    val succeeded: Int,
) {
    val ok: Boolean get() = succeeded > 0
}
