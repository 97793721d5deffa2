/*
 * Invokes the supplied settings refresh callback once, directly, with nothing else done.
 */
package com.db97531.jugglepal.presentation

internal fun refreshCameraSettings(onRefresh: () -> Unit) {
    onRefresh()
}
