/*
 * Renders one ranked row of a lazy list from (original position, history item) pairs, showing the
 * rank as the stored position plus one. In "high-score" mode the row shows points, throws and best
 * streak; in any other mode it shows runs to target, throws and points. In both modes the item's
 * date is the pill's third value.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class GameBestRankItem(val items:List<Pair<Int, HistoryItem>>,val activity:MainActivity,val mode:String) : Function4<LazyItemScope, Int, Composer, Int, Unit> { 
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer,"C152@7074L22:LazyDsl.kt#428nma")
        // Merge the caller's change flags with this invocation's own checks.
        var dirty = changed
        // When the caller has not settled the scope's flags, the composer is asked: 0x4 marks the
        // scope changed and 0x2 unchanged. The index gets the same treatment with 0x20 and 0x10.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The row is recomposed unless the masked flags report unchanged inputs and the composer
        // permits skipping.
        if (dirty and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321,dirty,-1,"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Example: the pair (2, item) at index 0 in high-score mode reads "3. <score> points".
            val (originalIndex, item) = items.get(index)
            composer.startReplaceGroup(-2072314534)
            (@Composable { activity.ModernInfoPill(
                if ((mode == "high-score")) {
                    "${(originalIndex+1)}. ${item.db97531GameScore} points"
                } else {
                    "${(originalIndex+1)}. ${item.db97531GameRunsToTarget} runs"
                },
                if ((mode == "high-score")) {
                    "${item.totalThrows} throws \u00B7 best streak ${item.db97531GameBestStreak}"
                } else {
                    "${item.totalThrows} throws \u00B7 ${item.db97531GameScore} points"
                },
                item.dateTime,
            ) } as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
