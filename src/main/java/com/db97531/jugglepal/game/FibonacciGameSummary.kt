/*
 * Totals from FibonacciGameScoring.summarize; lastRun is null when no runs were scored.
 */
package com.db97531.jugglepal.game

data class FibonacciGameSummary(
    val totalScore: Int,
    val currentStreak: Int,
    val bestStreak: Int,
    val completedRuns: Int,
    val lastRun: FibonacciRunScore?
)
