/*
 * Shows the Force row, which moves the activity's thresholdZ in steps of 1.0 within 1..80 and
 * saves each result under "thresholdZ".
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.Locale

class WearThresholdZItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each bound is applied only in its own direction, so a stored 85.0 stays 85.0 until the
        // next increment brings it down to 80.0, and a 0.5 decrements to 1.0.
        this.activity.QuickAdjustRow(
            label = "Force",
            value = String.format(Locale.US, "%.1f", this.activity.thresholdZ),
            enabled = !this.activity.isScreenBlocked(),
            onDecrement = {
                this.activity.thresholdZ = (this.activity.thresholdZ - 1.0f).coerceAtLeast(1.0f)
                prefs.edit().putFloat("thresholdZ", this.activity.thresholdZ).apply()
            },
            onIncrement = {
                this.activity.thresholdZ = (this.activity.thresholdZ + 1.0f).coerceAtMost(80.0f)
                prefs.edit().putFloat("thresholdZ", this.activity.thresholdZ).apply()
            }
        )
    }
}
