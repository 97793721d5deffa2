/*
 * Shows a Home pill that forwards taps to onHome; the item itself stops nothing.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

/** Active-session Wear action: leave the running exercise and return home. */
class WearActiveSessionHomeItem(private val activity: MainActivity, private val onHome: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        ModernPillAction("Home", "Leave it running and return home", R.drawable.broken_arrow, {
            // While isScreenBlocked() is true, the tap is dropped.
            if (!isScreenBlocked()) onHome()
        })
    }
}
