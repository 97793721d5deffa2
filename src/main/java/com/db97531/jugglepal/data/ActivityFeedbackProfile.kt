/*
 * Immutable feedback settings; metronomeEnabled is nullable, so null stays distinct from an
 * explicit false.
 */
package com.db97531.jugglepal.data

data class ActivityFeedbackProfile(
    val announcementMetric: String = "",
    val announcementInterval: Int = 0,
    val audioMode: String = "",
    val metronomeEnabled: Boolean? = null,
    val metronomeBpm: Int = 0
)
