/*
 * Shows a metronome pill that flips the activity's swapMetronome setting, persists it to
 * SharedPreferences and stops a running metronome when it is switched off.
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

/** Active-session Wear action: metronome toggle and current tempo. */
class WearActiveSessionMetronomeItem(private val activity: MainActivity, private val prefs: SharedPreferences) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        // swapMetronome == 1 means on; any other value, not just 0, shows the off label and icon.
        val text = if (swapMetronome == 1) "$bpm BPM (${wearBpsLabel()})" else "Metronome off"
        val icon = if (swapMetronome == 1) R.drawable.metronome_on else R.drawable.metronome_off
        ModernPillAction(text, "Metronome", icon, {
            if (isScreenBlocked()) return@ModernPillAction
            // A value other than 0 or 1 is turned into 1 here, so the first tap always switches
            // the metronome on.
            swapMetronome = if (swapMetronome == 1) 0 else 1
            prefs.edit().putInt("swapMetronome", swapMetronome).apply()
            // Only switching off touches the player: it stops it and clears isMetronomeRunning,
            // while switching on just stores the setting.
            if (swapMetronome == 0) { metronome.stop(); isMetronomeRunning = false }
        }, swapMetronome == 1)
    }
}
