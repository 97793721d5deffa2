/*
 * Describes one step of a training plan: its pattern, target throw count and optional goal,
 * counting and feedback profiles, with every field defaulted so partial records still build.
 */
package com.db97531.jugglepal.data

data class TrainingExercise(
    val id: String = "",
    val name: String = "",
    val pattern: String = "",
    val blockType: String = "practice",
    val manualAdvance: Boolean = true,
    val targetThrows: Int = 0,
    val trickId: String = "",
    val favoriteId: String = "",
    val variationId: String = "",
    val activityContractVersion: Int = 0,
    val goal: ActivityGoal? = null,
    val countingProfile: ActivityCountingProfile? = null,
    val feedbackProfile: ActivityFeedbackProfile? = null
)
