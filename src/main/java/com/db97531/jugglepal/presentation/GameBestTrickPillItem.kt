/*
 * Renders the pill naming the trick whose best results follow. Its title is the activity's trick
 * label for the first history item. The captured notation becomes the subtitle only if it is
 * non-blank and differs from that label.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GameBestTrickPillItem(val activity: MainActivity, val first: HistoryItem, val notation: String) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skips the item when no recomposition is forced and the composer is skipping.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1937646937,changed,-1,"com.db97531.jugglepal.presentation.MainActivity.WearGameBestScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3175)")
            }
            val label = activity.historyGameTrickLabel(first)
            // Show the notation only when it adds something beyond the trick label.
            val subtitle = notation.takeIf{
            it.isNotBlank() && notation != activity.historyGameTrickLabel(first)
            }
            (@Composable { activity.ModernInfoPill(label, subtitle?:"Results for this trick", null) } as (Composer, Int) -> Unit)(composer, 0x0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
