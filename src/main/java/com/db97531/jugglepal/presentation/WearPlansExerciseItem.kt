/*
 * Shows one training-plan exercise as a numbered pill, and tapping it starts the plan at that
 * exercise's index. The subtitle gives the exercise goal and, when there is one, a
 * counting-profile suffix, with the parts joined by a middle dot.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R
import com.db97531.jugglepal.data.TrainingExercise
import com.db97531.jugglepal.data.TrainingPlan

class WearPlansExerciseItem(
    private val items: List<Any?>,
    private val activity: MainActivity,
    private val onStart: (TrainingPlan, Int) -> Unit,
    private val plan: TrainingPlan,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The caller must place a TrainingExercise at this index, or the cast throws.
        val exercise = this.items[index] as TrainingExercise
        val name = exercise.name
        this.activity.ModernPillAction(
            title = "${index + 1}. ${name.ifBlank { exercise.pattern }}",
            subtitle = listOfNotNull(
                "Start here \u00b7 ${
                    exercise.goal?.let {
                        when (it.metric) {
                            "throws" -> "${it.target} throws"
                            "time" -> "${it.target / 60_000} min"
                            "runs" -> "${it.target} runs"
                            else -> "Free"
                        }
                    } ?: exercise.targetThrows.takeIf { it > 0 }?.let { "$it throws" } ?: "Free"
                }",
                exercise.countingProfile
                    ?.takeIf { it.throwMultiplier in 1..5 }
                    ?.let { "\u00d7${it.throwMultiplier} \u00b7 ${it.activeMembers.joinToString("/")}" }
            ).joinToString(" \u00b7 "),
            icon = R.drawable.club,
            onClick = { this.onStart(this.plan, index) }
        )
    }
}
