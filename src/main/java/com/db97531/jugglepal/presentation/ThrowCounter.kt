package com.db97531.jugglepal.presentation

/**
 * Turns wrist accelerometer z samples into juggling throws and runs.
 *
 * The z value is smoothed over the last [windowSize] samples ("Smooth"). A throw is counted when the smoothed value
 * rises to [thresholdZ] ("Force"); the next one needs the value to fall back below thresholdZ - [gapZ] first
 * ("Acuity"). Each detection counts [multiplier] throws. A run ends when no throw follows for [RUN_END_NS]; it then
 * becomes a [ThrowRecord] of its count, the seconds from its first to its last throw, and its throws per second.
 */
class ThrowCounter {
    private val window = ArrayDeque<Float>()
    private var armed = true
    private var firstThrowNs = 0L
    private var lastThrowNs = 0L
    private var detections = 0

    /** Throws counted in the current run, multiplier included. */
    var count = 0
        private set

    val runInProgress: Boolean get() = detections > 0

    /** Seconds from the first throw of the current run to [timestampNs]. */
    fun runSeconds(timestampNs: Long): Float =
        if (runInProgress) (timestampNs - firstThrowNs).coerceAtLeast(0L) / 1e9f else 0f

    /**
     * Feeds one sample. Returns true when it counted a throw; [onRunEnd] gets the record of a run that this sample
     * closed.
     */
    fun onSample(
        z: Float,
        timestampNs: Long,
        thresholdZ: Float,
        gapZ: Float,
        windowSize: Int,
        multiplier: Int,
        onRunEnd: (ThrowRecord) -> Unit,
    ): Boolean {
        if (runInProgress && timestampNs - lastThrowNs > RUN_END_NS) onRunEnd(endRun())
        window.addLast(z)
        while (window.size > windowSize.coerceAtLeast(1)) window.removeFirst()
        val smoothed = window.average().toFloat()
        if (!armed) {
            if (smoothed <= thresholdZ - gapZ) armed = true
            return false
        }
        if (smoothed < thresholdZ) return false
        armed = false
        if (detections == 0) firstThrowNs = timestampNs
        lastThrowNs = timestampNs
        detections++
        count += multiplier.coerceAtLeast(1)
        return true
    }

    /** Ends the current run now (no run in progress gives an empty record). */
    fun endRun(): ThrowRecord {
        val seconds = (lastThrowNs - firstThrowNs).coerceAtLeast(0L) / 1e9f
        val perThrow = if (detections > 0) count / detections else 0
        val record = ThrowRecord(count, seconds, if (seconds > 0f) (count - perThrow) / seconds else 0f)
        detections = 0
        count = 0
        return record
    }

    /** Forgets the smoothing window and any run in progress. */
    fun reset() {
        window.clear()
        armed = true
        detections = 0
        count = 0
    }

    companion object {
        /** A run ends two seconds after its last throw. */
        const val RUN_END_NS = 2_000_000_000L
    }
}
