/*
 * Shows a Sensor pill that calls onQuickControls when tapped, unless isScreenBlocked() is true.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

/** Active-session Wear action: open the in-run sensor controls. */
class WearActiveSessionQuickControlsItem(private val activity: MainActivity, private val onQuickControls: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        ModernPillAction("Sensor", "Force · Acuity · Smooth · multiplier", R.drawable.sliders_options, {
            // The dot-separated subtitle names the settings reached through onQuickControls; the
            // item holds none of them itself.
            if (!isScreenBlocked()) onQuickControls()
        })
    }
}
