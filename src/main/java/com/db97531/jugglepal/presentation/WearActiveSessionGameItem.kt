/*
 * Shows a Game pill that hands control to onGame when tapped, ignoring taps while
 * isScreenBlocked() is true.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.db97531.jugglepal.R

/** Active-session Wear action: open a game with the current trick. */
class WearActiveSessionGameItem(private val activity: MainActivity, private val onGame: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() = with(activity) {
        ModernPillAction("Game", "Play Score Race or High Score with this trick", R.drawable.jp_game, {
            // The item only forwards the tap; choosing between the two games named in the subtitle
            // happens inside onGame.
            if (!isScreenBlocked()) onGame()
        })
    }
}
