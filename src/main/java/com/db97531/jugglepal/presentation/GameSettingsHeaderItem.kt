/*
 * Renders the top item of the game-settings list by delegating to the activity's screen header
 * with the captured title and back callback. The callback is passed through unchanged, so whoever
 * built this item decides what back does.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GameSettingsHeaderItem(val activity: MainActivity, val title: String, val onBack: Function0<Unit>) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // The header is skipped when no recomposition is forced and the composer is skipping;
        // otherwise it is recomposed inside optional trace markers.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1682765985,changed,-1,"com.db97531.jugglepal.presentation.MainActivity.WearGameSettingsScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3097)")
            }
            (@Composable { activity.ModernScreenHeader(title, onBack) } as (Composer, Int) -> Unit)(composer, 0x0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
