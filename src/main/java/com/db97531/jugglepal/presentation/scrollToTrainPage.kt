/*
 * Animates the given pager to page index 0 and suspends until the animation ends.
 */
package com.db97531.jugglepal.presentation

import com.google.accompanist.pager.PagerState

suspend fun scrollToTrainPage(state: PagerState) {
    state.animateScrollToPage(0)
}
