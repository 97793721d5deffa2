/*
 * Holds a named, timestamped, ordered list of exercises plus version numbers defaulting to 3, 2
 * and 2.
 */
package com.db97531.jugglepal.data

data class TrainingPlan(
    val schemaVersion: Int = 3,
    val planModelVersion: Int = 2,
    val activityContractVersion: Int = 2,
    val id: String = "",
    val name: String = "",
    val exercises: List<TrainingExercise> = emptyList(),
    val updatedAt: Long = 0L
)
