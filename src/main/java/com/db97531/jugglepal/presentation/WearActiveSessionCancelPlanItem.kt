/*
 * Shows a cancel-plan pill whose tap only raises the shared showCancelConfirm flag, leaving the
 * actual cancellation to whatever observes that state.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.db97531.jugglepal.R

/** Active-session Wear action: ask for confirmation before cancelling the plan. */
class WearActiveSessionCancelPlanItem(
    private val activity: MainActivity,
    private val showCancelConfirm: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        ModernPillAction("Cancel plan", "Discard this block and end the plan", R.drawable.trash, {
            // The flag is never reset here, and taps are ignored while isScreenBlocked() is true.
            if (!isScreenBlocked()) showCancelConfirm.value = true
        })
    }
}
