/*
 * Goal of a metric and a target, defaulting to metric "free" with target 0.
 */
package com.db97531.jugglepal.data

data class ActivityGoal(
    val metric: String = "free",
    val target: Int = 0
)
