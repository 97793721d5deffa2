/*
 * Stores a CameraRemoteStatus, a flag, ten callbacks and two Int values as a (Composer, Int) ->
 * Unit value that can be called later.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composer
import com.db97531.jugglepal.camera.CameraRemoteStatus

internal class MainActivityLambda174(val activity: MainActivity, val title: CameraRemoteStatus, val onAction: Boolean, val subtitle: () -> Unit, val count: () -> Unit, val index: () -> Unit, val field: () -> Unit, val tag: () -> Unit, val device: () -> Unit, val location: () -> Unit, val name: () -> Unit, val period: () -> Unit, val areaStats: () -> Unit, val changed: Int, val changed1: Int) : (Composer, Int) -> Unit {
    /**
     * Passes all fields in declared order, followed by composer and force, to
     * MainActivity.lambda174.
     */
    override fun invoke(composer: Composer, force: Int) = MainActivity.lambda174(activity, title, onAction, subtitle, count, index, field, tag, device, location, name, period, areaStats, changed, changed1, composer, force)
}
