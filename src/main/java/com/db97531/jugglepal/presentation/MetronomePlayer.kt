/*
 * Plays a tick sound in a loop at a set tempo on an IO coroutine from the given lifecycle scope.
 * start always cancels any running loop first, stop cancels it, and release also frees the
 * SoundPool, after which no more ticks can play.
 */
package com.db97531.jugglepal.presentation

import android.content.Context
import android.media.SoundPool
import androidx.lifecycle.LifecycleCoroutineScope
import com.db97531.jugglepal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MetronomePlayer(
    private val context: Context,
    private val scope: LifecycleCoroutineScope
) {
    private var job: Job? = null

    // Initialize SoundPool
    private val soundPool = SoundPool.Builder().setMaxStreams(1).build()
    private val tickId = soundPool.load(context, R.raw.tick, 1)

    fun start(bpm: Int) {
        stop() // Stop existing job
        // Example: 180 bpm gives 333 ms. The delay follows each play, so the period is slightly
        // longer.
        val interval = (60_000L / bpm) // Ms per beat

        // Launch a coroutine on the IO thread
        job = scope.launch(Dispatchers.IO) {
            while (isActive) {
                // Play sound
                // (leftVolume, rightVolume, priority, loop, rate)
                soundPool.play(tickId, 1f, 1f, 1, 0, 1f)

                delay(interval)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    fun release() {
        stop()
        soundPool.release()
    }
}
