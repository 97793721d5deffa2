/*
 * Shows a Finish pill that calls onFinish when tapped, unless isScreenBlocked() is true.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

/** Active-session Wear action: finish and save the current exercise. */
class WearActiveSessionFinishItem(private val activity: MainActivity, private val onFinish: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        // The trailing flag is always true here, whereas the camera and metronome items pass it
        // only while recording or while the metronome is on.
        ModernPillAction("Finish", "Save this exercise", R.drawable.save02, {
            if (!isScreenBlocked()) onFinish()
        }, true)
    }
}
