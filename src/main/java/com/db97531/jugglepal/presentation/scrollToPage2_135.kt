/*
 * Animates the pager to page index 2, suspending the calling coroutine meanwhile.
 */
package com.db97531.jugglepal.presentation

import com.google.accompanist.pager.PagerState

suspend fun scrollToPage2_135(state: PagerState) {
    state.animateScrollToPage(2)
}
