/*
 * Shows the Acuity row, which moves the activity's gapZ in steps of 0.5 within 0.5..30 and saves
 * each result under "gapZ".
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.Locale

class WearGapZItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The value is formatted with Locale.US, so the decimal separator is always a dot; a start
        // of 0.7 minus 0.5 gives 0.2, which is raised to 0.5.
        this.activity.QuickAdjustRow(
            label = "Acuity",
            value = String.format(Locale.US, "%.1f", this.activity.gapZ),
            enabled = !this.activity.isScreenBlocked(),
            onDecrement = {
                this.activity.gapZ = (this.activity.gapZ - 0.5f).coerceAtLeast(0.5f)
                prefs.edit().putFloat("gapZ", this.activity.gapZ).apply()
            },
            onIncrement = {
                this.activity.gapZ = (this.activity.gapZ + 0.5f).coerceAtMost(30.0f)
                prefs.edit().putFloat("gapZ", this.activity.gapZ).apply()
            }
        )
    }
}
