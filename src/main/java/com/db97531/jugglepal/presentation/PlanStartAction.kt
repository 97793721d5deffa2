/*
 * Wraps a plan and its index into a no-argument callback that hands both to onStart when invoked.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.data.TrainingPlan

internal class PlanStartAction(
    private val onStart: (TrainingPlan, Int) -> Unit,
    private val plan: TrainingPlan,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onStart(plan, index)
    }
}
