/*
 * Shows a cancel-exercise pill whose tap only sets the shared showCancelConfirm flag to true, so
 * the discard itself is left to whatever observes that state.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.db97531.jugglepal.R

/** Active-session Wear action: ask for confirmation before cancelling the current exercise. */
class WearActiveSessionCancelExerciseItem(
    private val activity: MainActivity,
    private val showCancelConfirm: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        ModernPillAction("Cancel exercise", "Discard this exercise", R.drawable.trash, {
            // The flag is only ever set here, never cleared, and taps are ignored while
            // isScreenBlocked() is true.
            if (!isScreenBlocked()) showCancelConfirm.value = true
        })
    }
}
