/*
 * Watches the pager's current page through snapshot state and jumps to page 0 whenever it goes
 * negative, suspending until its coroutine is cancelled.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.snapshotFlow
import com.google.accompanist.pager.PagerState

suspend fun watchPagerPage(pagerState: PagerState) {
    snapshotFlow {
        pagerState.currentPage
    }.collect { value ->
        if (value < 0) {
            pagerState.scrollToPage(0)
        }
    }
}
