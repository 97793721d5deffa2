/*
 * Adds one read-only info item telling the user the game is running and ends by itself when its
 * goal is reached; invoke it on a LazyListScope.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class WearActiveSessionInProgressPill(
    private val mainActivity: MainActivity
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
                item() {
                    ModernInfoPill(
                        title = "Game in progress",
                        subtitle = "It finishes automatically when the goal is reached."
                    )
                }
            }
        }
    }
