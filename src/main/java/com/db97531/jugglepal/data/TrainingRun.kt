/*
 * Holds one run's throw count and timing; every field has a default, so it can be built without
 * arguments.
 */
package com.db97531.jugglepal.data

data class TrainingRun(
    val runId: String = "",
    val throws: Int = 0,
    val durationMs: Long = 0L,
    val progress: Double? = null,
    val index: Int = 0,
    val durationSeconds: Double = 0.0,
    val tps: Double = 0.0,
)
