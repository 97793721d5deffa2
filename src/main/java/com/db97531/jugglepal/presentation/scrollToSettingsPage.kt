/*
 * Animates the given pager to page index 3 and suspends until the animation ends.
 */
package com.db97531.jugglepal.presentation

import com.google.accompanist.pager.PagerState

suspend fun scrollToSettingsPage(state: PagerState) {
    state.animateScrollToPage(3)
}
