/*
 * Adds a pill summarising the session's game result, with its title and subtitle chosen by game
 * mode and progress.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ModernHistoryDetailModeInfo(activity: MainActivity, item: HistoryItem) {
    item {
        // High-score mode shows the bare score; otherwise a positive target shows score over
        // target, e.g. "7 / 10 points", and a target of zero or less falls back to the bare score.
        val title = if (item.db97531GameMode == "high-score") {
            "${item.db97531GameScore} points"
        } else if (item.db97531GameTargetPoints > 0) {
            "${item.db97531GameScore} / ${item.db97531GameTargetPoints} points"
        } else {
            "${item.db97531GameScore} points"
        }
        // Outside high-score mode, a positive runs-to-target count reads as finished, e.g.
        // "finished in 4 runs"; zero or less reads as unfinished with the attempt count.
        val subtitle = if (item.db97531GameMode == "high-score") {
            "${item.attempts} / ${item.db97531GameTargetRuns} runs · X=${item.db97531GameThrowsPerPoint}"
        } else if (item.db97531GameRunsToTarget > 0) {
            "finished in ${item.db97531GameRunsToTarget} runs · X=${item.db97531GameThrowsPerPoint}"
        } else {
            "unfinished · ${item.attempts} runs · X=${item.db97531GameThrowsPerPoint}"
        }
        activity.ModernInfoPill(
            title = title,
            subtitle = subtitle,
            trailing = "best streak ${item.db97531GameBestStreak}"
        )
    }
}
