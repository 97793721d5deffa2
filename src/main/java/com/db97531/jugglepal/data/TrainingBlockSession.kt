/*
 * Immutable record of one training block and its segments; the defaults give an empty session with
 * blockIndex -1 and blockType "standalone".
 */
package com.db97531.jugglepal.data

data class TrainingBlockSession(
    val schemaVersion: Int = 1,
    val blockSessionId: String = "",
    val blockIndex: Int = -1,
    val blockType: String = "standalone",
    val exerciseId: String = "",
    val startedAt: Long = 0L,
    val endedAt: Long = 0L,
    val segments: List<TrainingSegment> = emptyList()
)
