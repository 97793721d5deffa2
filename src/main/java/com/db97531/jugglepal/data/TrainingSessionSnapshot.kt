/*
 * Records a session's ids, activity type and start time; endedAt and timeLimitMs stay null unless
 * they are given.
 */
package com.db97531.jugglepal.data

data class TrainingSessionSnapshot(
    val schemaVersion: Int = 1,
    val sessionId: String = "",
    val activityType: String = "trick",
    val subjectId: String = "",
    val planId: String = "",
    val startedAt: Long = 0L,
    val endedAt: Long? = null,
    val timeLimitMs: Long? = null,
)
