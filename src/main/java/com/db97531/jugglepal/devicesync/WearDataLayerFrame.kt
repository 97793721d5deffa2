/*
 * Pairs a Data Layer path with its encoded payload bytes.
 */
package com.db97531.jugglepal.devicesync

data class WearDataLayerFrame(
    val path: String,
    val payload: ByteArray,
)
