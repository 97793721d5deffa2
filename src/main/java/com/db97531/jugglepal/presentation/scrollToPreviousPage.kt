/*
 * Animates the pager one page back but never below page 0, so page 3 goes to 2 and page 1 goes to
 * 0.
 */
package com.db97531.jugglepal.presentation

import com.google.accompanist.pager.PagerState

suspend fun scrollToPreviousPage(pagerState: PagerState) {
    val prev = if (pagerState.currentPage <= 1) 0 else pagerState.currentPage - 1
    pagerState.animateScrollToPage(prev)
}
