package com.db97531.jugglepal.presentation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Wakes at each minute boundary (never sooner than one second) to refresh the clock.
internal suspend fun modernClockTicker(nowMs: MutableState<Long>) {
    while (true) {
        val now = System.currentTimeMillis()
        // At 12,500 ms past the minute this waits 47,500 ms, landing on the boundary.
        val wait = (60_000L - (now % 60_000L)).coerceAtLeast(1_000L)
        delay(wait)
        nowMs.value = System.currentTimeMillis()
    }
}
