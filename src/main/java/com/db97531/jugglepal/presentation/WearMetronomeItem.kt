/*
 * Shows the metronome on/off pill. Tapping it flips swapMetronome and saves it under
 * "swapMetronome". When the tap turns the metronome off, it also stops playback. The title,
 * subtitle, icon and highlight all show the same flag, and the title includes the current bpm when
 * the flag is on.
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

class WearMetronomeItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        this.activity.ModernPillAction(
            title = if (this.activity.swapMetronome == 1) {
                "Metronome: ${this.activity.bpm} BPM (${this.activity.wearBpsLabel()})"
            } else {
                "Metronome: Off"
            },
            subtitle = if (this.activity.swapMetronome == 1) {
                "Tap to toggle \u00b7 adjust below"
            } else {
                "Tap to enable"
            },
            icon = if (this.activity.swapMetronome == 1) {
                R.drawable.metronome_on
            } else {
                R.drawable.metronome_off
            },
            onClick = {
                if (!this.activity.isScreenBlocked()) {
                    // Any stored value other than 1 counts as off here, so a 2 would become 1 on
                    // the next tap.
                    this.activity.swapMetronome = if (this.activity.swapMetronome == 1) 0 else 1
                    prefs.edit().putInt("swapMetronome", this.activity.swapMetronome).apply()
                    // Only turning off acts on playback, by stopping the metronome and clearing
                    // the running flag; turning on saves the flag but does not start playback.
                    if (this.activity.swapMetronome == 0) {
                        this.activity.metronome.stop()
                        this.activity.isMetronomeRunning = false
                    }
                }
            },
            isActive = this.activity.swapMetronome == 1
        )
    }
}
