/*
 * Adds one read-only info item saying the game ended and its result awaits confirmation on the
 * summary page; invoke it while building a lazy list.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class WearActiveSessionFinishedPill(
    private val mainActivity: MainActivity
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
            item() {
                ModernInfoPill(
                    title = "Game finished",
                    subtitle = "Review the result, then confirm it on the summary page."
                )
            }
        }
    }
}
