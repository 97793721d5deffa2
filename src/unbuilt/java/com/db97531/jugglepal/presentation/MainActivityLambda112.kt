/*
 * Stores a fixed set of arguments as a (Composer, Int) -> Unit value that can be called later.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class MainActivityLambda112(val activity: MainActivity, val title: Boolean, val count: Boolean, val index: String, val field: Long, val tag: () -> Unit, val device: () -> Unit, val location: () -> Unit, val name: () -> Unit, val period: Modifier, val changed: Int, val defaults: Int) : (Composer, Int) -> Unit {
    /**
     * Passes every field in declared order, followed by composer and force, to
     * MainActivity.lambda112.
     */
    override fun invoke(composer: Composer, force: Int) = MainActivity.lambda112(activity, title, count, index, field, tag, device, location, name, period, changed, defaults, composer, force)
}
