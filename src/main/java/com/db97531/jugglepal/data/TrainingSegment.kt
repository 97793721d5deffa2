/*
 * Groups a segment's runs with its index, type and start and end times; runs default to an empty
 * list.
 */
package com.db97531.jugglepal.data

data class TrainingSegment(
    val schemaVersion: Int = 1,
    val segmentId: String = "",
    val segmentIndex: Int = 0,
    val segmentType: String = "practice",
    val startedAt: Long = 0L,
    val endedAt: Long = 0L,
    val runs: List<TrainingRun> = emptyList(),
)
