/*
 * Shows the feedback-mode pill. Each tap advances the activity's swapAudio value through
 * nextWearFeedbackMode and saves it under "swapAudio". Taps are ignored while the screen is
 * blocked.
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class WearFeedbackItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The pill is highlighted for every swapAudio value other than 0.
        this.activity.ModernPillAction(
            title = "Feedback: ${this.activity.wearFeedbackLabel(this.activity.swapAudio)}",
            subtitle = "Audio \u00b7 Vibrate \u00b7 Mute",
            icon = this.activity.wearFeedbackIcon(this.activity.swapAudio),
            onClick = {
                if (!this.activity.isScreenBlocked()) {
                    // The label, icon and next mode all come from the activity, which is given the
                    // current int each time.
                    this.activity.swapAudio = this.activity.nextWearFeedbackMode(this.activity.swapAudio)
                    prefs.edit().putInt("swapAudio", this.activity.swapAudio).apply()
                }
            },
            isActive = this.activity.swapAudio != 0
        )
    }
}
