/*
 * Builds the Smooth quick-adjust row, which shows activity.windowSize and steps it down or up by
 * one. The value is clamped to 1..25, and each new value is saved to prefs under "windowSize".
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class WearSmoothAdjustItem(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
) {
    @Composable
    fun LazyItemScope.Content() {
        val smoothValue = activity.windowSize.toString()
        val smoothEnabled = !activity.isScreenBlocked()
        val smoothDecrease = remember(activity, prefs) {
            {
                // The value is read from activity at click time, not from smoothValue; at 1, a
                // decrease leaves it at 1.
                activity.windowSize = (activity.windowSize - 1).coerceAtLeast(1)
                // apply() queues the write without blocking the click.
                prefs.edit().putInt("windowSize", activity.windowSize).apply()
            }
        }
        val smoothIncrease = remember(activity, prefs) {
            {
                // At 25 an increase leaves 25, so the stored value stays within 1..25.
                activity.windowSize = (activity.windowSize + 1).coerceAtMost(25)
                prefs.edit().putInt("windowSize", activity.windowSize).apply()
            }
        }
        activity.QuickAdjustRow(
            "Smooth",
            smoothValue,
            smoothEnabled,
            smoothDecrease,
            smoothIncrease,
        )
    }
}
