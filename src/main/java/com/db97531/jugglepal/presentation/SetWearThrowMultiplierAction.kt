/*
 * Binds one multiplier value to a no-argument click callback calling setWearThrowMultiplier(value,
 * true).
 */
package com.db97531.jugglepal.presentation

internal class SetWearThrowMultiplierAction(
    private val activity: MainActivity,
    private val value: Int,
) : () -> Unit {
    override fun invoke() {
        activity.setWearThrowMultiplier(value, true)
    }
}
