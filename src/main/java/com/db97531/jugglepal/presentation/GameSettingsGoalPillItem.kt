/*
 * Renders the game-settings list item that shows the current goal label in an info pill. The fixed
 * prompt to choose the objective is its second line, and it has no third value.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GameSettingsGoalPillItem(val activity: MainActivity, val goalLabel: String) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Reuses the previous output when changed forces nothing and the composer is skipping.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Tracing is bracketed only while a trace is recording.
            if (isTraceInProgress()) {
                traceEventStart(403398282,changed,-1,"com.db97531.jugglepal.presentation.MainActivity.WearGameSettingsScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3098)")
            }
            (@Composable { activity.ModernInfoPill(goalLabel, "Choose the objective", null) } as (Composer, Int) -> Unit)(composer, 0x30)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
