/*
 * One run's score from scoreRun; totalPoints equals basePoints plus streakBonus.
 */
package com.db97531.jugglepal.game

data class FibonacciRunScore(
    val throws: Int,
    val basePoints: Int,
    val completed: Boolean,
    val streak: Int,
    val streakBonus: Int,
    val totalPoints: Int
)
