/*
 * Renders the placeholder list item for an empty best-results list: one info pill saying that
 * finishing the exact goal and delta combination creates a result.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GameBestNoResultsItem(val activity: MainActivity) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // With 0x10 set and 0x01 clear in changed, no recomposition is forced, so a skipping
        // composer jumps past the whole group.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace markers are emitted only while tracing is active, and this start is closed by
            // the end call after the pill.
            if (isTraceInProgress()) {
                traceEventStart(-1821387235,changed,-1,"com.db97531.jugglepal.presentation.MainActivity.WearGameBestScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3169)")
            }
            (@Composable { activity.ModernInfoPill("No results yet", "Finish this exact Goal + \u0394 combination to create a result.", null) } as (Composer, Int) -> Unit)(composer, 0x36)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
