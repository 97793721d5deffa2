/*
 * Drives ThrowCounter with hand-made acceleration samples and checks throw detection, rearming,
 * smoothing, multiplying, run end and run statistics. Each sample is fed through onSample with the
 * current settings. The returned flag says whether that sample counted a throw. A finished run is
 * handed to the callback as a ThrowRecord. The counter and the clock t persist across feed calls
 * within a test, so every feed continues from the previous state.
 */
package com.db97531.jugglepal.presentation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ThrowCounterTest {
    private val counter = ThrowCounter()
    /**
     * Collects each ThrowRecord that onSample hands back when a run ends.
     */
    private val runs = mutableListOf<ThrowRecord>()
    /**
     * Sample timestamps in nanoseconds; it only moves forward.
     */
    private var t = 0L

    /** Feeds samples 50 ms apart; returns how many throws they counted. */
    private fun feed(vararg z: Float, threshold: Float = 15f, gap: Float = 5f, window: Int = 1, multiplier: Int = 1): Int =
        z.count { value ->
            t += 50_000_000L
            counter.onSample(value, t, threshold, gap, window, multiplier) { runs += it }
        }

    @Test
    fun forceCountsARiseAndAcuityRearmsIt() {
        // With threshold 15 and gap 5, the rise to 16 counts; 12 stays above 15 - 5 = 10, so the
        // counter is not rearmed and the second 16 is missed.
        assertEquals(1, feed(9.8f, 16f, 17f, 12f, 16f))
        // 9 falls under 10, which rearms the counter, so 16 counts.
        assertEquals(1, feed(9f, 16f))
        // A higher force misses the same catch.
        assertEquals(0, feed(9f, 16f, 9f, threshold = 20f))
        // The 9 fed under threshold 20 still rearmed the counter, so 16 counts at the default
        // threshold.
        assertEquals(1, feed(16f))
        // A larger acuity gap needs a deeper fall before the next throw counts.
        assertEquals(0, feed(12f, 16f, gap = 8f))
        // A gap of 8 lowers the rearm level to 7; 12 missed it, while 6 reaches it.
        assertEquals(1, feed(6f, 16f, gap = 8f))
    }

    @Test
    fun smoothingAveragesTheWindow() {
        // The average of 9.8, 9.8 and 25 is about 14.9, just under 15.
        assertEquals(0, feed(9.8f, 9.8f, 25f, window = 3))
        // The window now holds 9.8, 25 and 25, which average about 19.9.
        assertEquals(1, feed(25f, window = 3))
        assertEquals(1, feed(9.8f, 25f, window = 1))
    }

    @Test
    fun multiplierCountsEachDetectionTimesN() {
        // There are three detections, and each adds the multiplier of 3.
        feed(9f, 16f, 9f, 16f, 9f, 16f, multiplier = 3)
        assertEquals(9, counter.count)
        assertTrue(counter.runInProgress)
    }

    @Test
    fun runEndsTwoSecondsAfterTheLastThrow() {
        // Throws land on the 2nd, 6th and 10th samples, at 100, 300 and 500 ms.
        feed(9f, 16f, 9f, 9f, 9f, 16f, 9f, 9f, 9f, 16f)
        assertEquals(3, counter.count)
        // Jumps the clock by the run-end timeout, so the next sample closes the run.
        t += ThrowCounter.RUN_END_NS
        feed(9f)
        assertFalse(counter.runInProgress)
        val run = runs.single()
        assertEquals(3, run.count)
        // 0.4 s is the span from the first throw at 100 ms to the last at 500 ms.
        assertEquals(0.4f, run.durationSeconds, 1e-4f)
        // 5 per second matches 2 throw-to-throw gaps in 0.4 s.
        assertEquals(5f, run.frequency, 1e-3f)
    }

    @Test
    fun statsFollowTheRuns() {
        val stats = RunStats.of(
            listOf(ThrowRecord(10, 2f, 5f), ThrowRecord(30, 5f, 6f), ThrowRecord(20, 5f, 4f), ThrowRecord(40, 4f, 10f))
        )
        // 4 runs add up to 100 throws; the last field, 100/16, divides them by the summed duration
        // of 16 s.
        assertEquals(RunStats(4, 100, 6.25f, 10f, 10f, 7f, 6.25f, 25f, 100f / 16f), stats)
        // An empty list must give all zeros rather than dividing by zero.
        assertEquals(RunStats(0, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f), RunStats.of(emptyList()))
    }
}
