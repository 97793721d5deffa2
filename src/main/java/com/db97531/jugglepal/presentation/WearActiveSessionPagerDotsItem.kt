/*
 * Shows the dot indicator for the session pager by passing the pager's current page to PagerDots.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.accompanist.pager.PagerState

/** Active-session Wear item showing the session pager position. */
class WearActiveSessionPagerDotsItem(
    private val activity: MainActivity,
    private val sessionPager: PagerState,
) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        // Recomposes when the page changes, because currentPage is read from the pager state here.
        PagerDots(sessionPager.currentPage)
    }
}
