/*
 * Shows the BPM row in a lazy list and works on the bpm value held by the activity. Each tap moves
 * bpm by 6, clamps it to 150..600 and saves it under the "bpm" preference key. If the metronome is
 * running, the tap also restarts it so the new tempo applies at once.
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class WearBpmItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Clamping runs after the step, so 153 minus 6 gives 147 and is raised to 150; the row is
        // disabled while the screen is blocked.
        this.activity.QuickAdjustRow(
            label = "BPM (${this.activity.wearBpsLabel()})",
            value = "${this.activity.bpm}",
            enabled = !this.activity.isScreenBlocked(),
            onDecrement = {
                this.activity.bpm = (this.activity.bpm - 6).coerceAtLeast(150)
                prefs.edit().putInt("bpm", this.activity.bpm).apply()
                if (this.activity.isMetronomeRunning) this.activity.metronome.start(this.activity.bpm)
            },
            onIncrement = {
                this.activity.bpm = (this.activity.bpm + 6).coerceAtMost(600)
                prefs.edit().putInt("bpm", this.activity.bpm).apply()
                if (this.activity.isMetronomeRunning) this.activity.metronome.start(this.activity.bpm)
            }
        )
    }
}
