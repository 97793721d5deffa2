/*
 * Draws a lazy-list row with a start action for the given plan; its subtitle shows the plan's
 * exercise count as blocks.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.db97531.jugglepal.R
import com.db97531.jugglepal.data.TrainingPlan

internal class WearPlanStartItem(
    private val activity: MainActivity,
    private val plan: TrainingPlan,
    private val onStart: (TrainingPlan, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered callback always starts at index 0, matching the subtitle's block 1.
        activity.ModernPillAction(
            "Start plan",
            "${plan.exercises.size} blocks · start at block 1",
            R.drawable.club_add,
            remember(onStart, plan) { { onStart(plan, 0) } },
            true,
        )
    }
}
