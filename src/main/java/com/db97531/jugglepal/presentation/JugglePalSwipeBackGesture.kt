/*
 * Detects a horizontal swipe and calls onBack on release only when the summed drag exceeds 56
 * pixels in the positive (rightward) direction.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectJugglePalSwipeBack(onBack: () -> Unit) {
    // Reset at start and on cancel, so a cancelled drag never adds to the next one.
    var totalDrag = 0f
    detectHorizontalDragGestures(
        onDragStart = { totalDrag = 0f },
        onDragEnd = {
            if (totalDrag > 56f) onBack()
        },
        onDragCancel = { totalDrag = 0f },
        onHorizontalDrag = { _, dragAmount -> totalDrag += dragAmount }
    )
}
