/*
 * Stores a fixed set of arguments as a (Composer, Int) -> Unit value that can be called later.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class MainActivityLambda156(val activity: MainActivity, val title: String, val onAction: Int?, val subtitle: Boolean, val count: Boolean, val index: () -> Unit, val device: String, val location: Long, val name: Long, val period: @Composable (Any?) -> Unit, val changed: Int, val defaults: Int) : (Composer, Int) -> Unit {
    /**
     * Passes every field in declared order, followed by composer and force, to
     * MainActivity.lambda156.
     */
    override fun invoke(composer: Composer, force: Int) = MainActivity.lambda156(activity, title, onAction, subtitle, count, index, device, location, name, period, changed, defaults, composer, force)
}
