/*
 * Adds one lazy-list pill that gives up the running game through onAbandonGame, with a subtitle
 * that depends on how the game is hosted.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

import com.db97531.jugglepal.R

internal class WearActiveSessionGiveUpPill(
    private val mainActivity: MainActivity,
    private val onAbandonGame: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
                item() {
                    // When activeWearGameEmbedded is true, the subtitle says only the game ends
                    // and its runs stay in the session; otherwise it says nothing is saved.
                    ModernPillAction(
                        title = "Give up game",
                        subtitle = if (activeWearGameEmbedded) {
                            "End only the game · keep these runs in the session"
                        } else {
                            "End this game without saving"
                        },
                        icon = R.drawable.trash,
                        onClick = onAbandonGame
                    )
                }
            }
        }
    }
