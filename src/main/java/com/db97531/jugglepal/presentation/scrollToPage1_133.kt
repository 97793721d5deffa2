/*
 * Animates the pager to page index 1, suspending the calling coroutine meanwhile.
 */
package com.db97531.jugglepal.presentation

import com.google.accompanist.pager.PagerState

suspend fun scrollToPage1_133(state: PagerState) {
    state.animateScrollToPage(1)
}
