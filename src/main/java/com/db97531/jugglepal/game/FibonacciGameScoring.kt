/*
 * Scores runs of throws: each full block of throwsPerPoint throws earns one point, and
 * back-to-back runs that earn at least one point build a streak worth bonus points at
 * Fibonacci-spaced thresholds. scoreRun scores one run from the streak before it. summarize and
 * runsToReachTarget feed each run's streak into the next call, so run order matters. streakBonus
 * and nextBonusThreshold walk the same threshold sequence and must stay in step.
 */
package com.db97531.jugglepal.game

object FibonacciGameScoring {
    fun scoreRun(
        throws: Int,
        throwsPerPoint: Int,
        previousStreak: Int
    ): FibonacciRunScore {
        // Clamping keeps the division below from failing on zero and treats zero or negative
        // settings as one throw per point.
        val safeThrowsPerPoint = throwsPerPoint.coerceAtLeast(1)
        val safeThrows = throws.coerceAtLeast(0)
        val completed = safeThrows >= safeThrowsPerPoint
        // A run short of one point resets the streak to zero, and a negative previous streak
        // restarts the count at one.
        val nextStreak = if (completed) previousStreak.coerceAtLeast(0) + 1 else 0
        val base = safeThrows / safeThrowsPerPoint
        // Example: 25 throws at 10 per point after a streak of 2 gives base 2, streak 3 and bonus
        // 1, so 3 points in all.
        val bonus = if (completed) streakBonus(nextStreak) else 0
        return FibonacciRunScore(
            throws = safeThrows,
            basePoints = base,
            completed = completed,
            streak = nextStreak,
            streakBonus = bonus,
            totalPoints = base + bonus
        )
    }

    fun summarize(
        runThrows: List<Int>,
        throwsPerPoint: Int
    ): FibonacciGameSummary {
        val safeThrowsPerPoint = throwsPerPoint.coerceAtLeast(1)
        var streak = 0
        var totalScore = 0
        var bestStreak = 0
        var completedRuns = 0
        // This stays null only for an empty list, and then every count in the summary is zero.
        var latest: FibonacciRunScore? = null

        runThrows.forEach { throws ->
            val run = scoreRun(
                throws = throws,
                throwsPerPoint = safeThrowsPerPoint,
                previousStreak = streak
            )
            latest = run
            streak = run.streak
            if (run.completed) completedRuns += 1
            bestStreak = maxOf(bestStreak, streak)
            totalScore += run.totalPoints
        }

        return FibonacciGameSummary(
            totalScore = totalScore,
            currentStreak = streak,
            bestStreak = bestStreak,
            completedRuns = completedRuns,
            lastRun = latest
        )
    }

    // Bonus grows by one each time the streak passes the next threshold;
    // thresholds advance by successive Fibonacci numbers (6, 11, 19, ...).
    fun streakBonus(streak: Int): Int {
        if (streak < 3) return 0
        // The thresholds are Longs, so stepping past a streak near Int.MAX_VALUE cannot wrap.
        // Example: streak 7 passes 6 but not 11, which gives bonus 2.
        var bonus = 1
        var previous = 2L
        var current = 3L
        var threshold = 3L
        while (true) {
            threshold += current
            if (streak.toLong() < threshold) return bonus
            bonus += 1
            val nextPrevious = current
            current += previous
            previous = nextPrevious
        }
    }

    fun nextBonusThreshold(streak: Int): Int {
        if (streak < 3) return 3
        var previous = 2L
        var current = 3L
        var threshold = 3L
        // The loop runs until the threshold is strictly above the streak, so streak 6 yields 11,
        // not 6.
        while (threshold <= streak.toLong()) {
            threshold += current
            val nextPrevious = current
            current += previous
            previous = nextPrevious
        }
        // The cap is needed because the Long threshold can exceed Int range for streaks near
        // Int.MAX_VALUE.
        return threshold.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun runsToReachTarget(
        runThrows: List<Int>,
        throwsPerPoint: Int,
        targetPoints: Int
    ): Int? {
        // A target of zero or less still needs one point, so an empty or scoreless list returns
        // null.
        val target = targetPoints.coerceAtLeast(1)
        val safeThrowsPerPoint = throwsPerPoint.coerceAtLeast(1)
        var streak = 0
        var totalScore = 0
        runThrows.forEachIndexed { index, throws ->
            val run = scoreRun(
                throws = throws,
                throwsPerPoint = safeThrowsPerPoint,
                previousStreak = streak
            )
            streak = run.streak
            totalScore += run.totalPoints
            // forEachIndexed is inline, so this returns from the function itself, with a one-based
            // count. Example: runs of 20 and 10 at 10 per point with target 3 score 2, then 1, and
            // return 2.
            if (totalScore >= target) return index + 1
        }
        return null
    }
}
