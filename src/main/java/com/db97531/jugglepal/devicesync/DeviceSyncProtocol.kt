/*
 * Holds the sync protocol version stamped on every DeviceSyncMessage by default, plus platform
 * identifier strings.
 */
package com.db97531.jugglepal.devicesync

/**
 * Versioned phone↔wearable sync protocol constants.
 */
object DeviceSyncProtocol {
    /**
     * Wear frames omit it, so decoded messages get this default.
     */
    const val VERSION: Int = 1

    const val PLATFORM_ANDROID = "android"
    const val PLATFORM_IOS = "ios"
    const val PLATFORM_WEAR_OS = "wearos"
    const val PLATFORM_WATCH_OS = "watchos"
    const val PLATFORM_GARMIN = "garmin"
    const val PLATFORM_ZEPP = "zepp"
    const val PLATFORM_BLE = "ble"
    const val PLATFORM_VENDOR = "vendor"
}
