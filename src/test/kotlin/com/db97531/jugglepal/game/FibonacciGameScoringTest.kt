/*
 * Pins down FibonacciGameScoring. A run completes when its throws reach throwsPerPoint, and only a
 * completed run extends the streak. Each run earns throws / throwsPerPoint base points plus a
 * streak bonus that steps up at 3, 6, 11 and 19. Summaries and target searches are built from
 * these same per-run scores, in order.
 */
package com.db97531.jugglepal.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class FibonacciGameScoringTest {
    @Test
    fun completedRunGrowsTheStreakAndEarnsItsBonus() {
        val run = FibonacciGameScoring.scoreRun(throws = 7, throwsPerPoint = 3, previousStreak = 2)
        // 7 throws at 3 per point give 2 base points; the streak grows from 2 to 3, whose bonus is
        // 1, so the run totals 3.
        assertEquals(FibonacciRunScore(7, 2, true, 3, 1, 3), run)
    }

    @Test
    fun shortRunScoresItsBasePointsOnlyAndResetsTheStreak() {
        // 2 throws stay under 3 per point, so the run fails, the streak of 5 drops to 0 and 2 / 3
        // leaves no points.
        val run = FibonacciGameScoring.scoreRun(throws = 2, throwsPerPoint = 3, previousStreak = 5)
        assertFalse(run.completed)
        assertEquals(0, run.streak)
        assertEquals(0, run.totalPoints)
        // A zero throws-per-point counts as one, a negative throw count as zero.
        assertEquals(4, FibonacciGameScoring.scoreRun(4, 0, 0).basePoints)
        assertEquals(0, FibonacciGameScoring.scoreRun(-3, 1, 0).throws)
    }

    @Test
    fun bonusStepsUpAtFibonacciThresholds() {
        val bonuses = (0..19).map { FibonacciGameScoring.streakBonus(it) }
        // The bonus is 0 up to streak 2, then 1 from 3, 2 from 6, 3 from 11 and 4 at 19; the gaps
        // 3, 5 and 8 are consecutive Fibonacci numbers.
        assertEquals(listOf(0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4), bonuses)
        // The next threshold is the first one strictly above the streak: 3 maps to 6, 5 to 6 and 6
        // to 11.
        assertEquals(listOf(3, 6, 6, 11, 19), listOf(0, 3, 5, 6, 11).map { FibonacciGameScoring.nextBonusThreshold(it) })
    }

    @Test
    fun summaryAddsRunsAndKeepsTheBestStreak() {
        // Points per run are 1, 1, then 1 plus the streak-3 bonus of 1, then 0 for the failed run,
        // then 2 with a fresh streak of 1, which sums to 6.
        val summary = FibonacciGameScoring.summarize(listOf(3, 3, 3, 1, 6), throwsPerPoint = 3)
        assertEquals(6, summary.totalScore)
        assertEquals(1, summary.currentStreak)
        assertEquals(3, summary.bestStreak)
        assertEquals(4, summary.completedRuns)
        assertEquals(2, summary.lastRun?.totalPoints)
        assertNull(FibonacciGameScoring.summarize(emptyList(), 3).lastRun)
    }

    @Test
    fun runsToReachTargetCountsRunsUntilTheScoreGetsThere() {
        // Running totals are 1, 2 and 4, so a target of 4 is first met on the third run.
        assertEquals(3, FibonacciGameScoring.runsToReachTarget(listOf(3, 3, 3), 3, 4))
        // A target of 0 still counts the first run instead of returning 0.
        assertEquals(1, FibonacciGameScoring.runsToReachTarget(listOf(3), 3, 0))
        // The best total is 4, so a target of 10 is never met and gives null.
        assertNull(FibonacciGameScoring.runsToReachTarget(listOf(3, 3, 3), 3, 10))
    }
}
