/*
 * Contributes one lazy-list item offering to discard the game result; as a LazyListScope function
 * type, an instance can be invoked inside a lazy list builder.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

import com.db97531.jugglepal.R

internal class WearActiveSessionDiscardPill(
    private val mainActivity: MainActivity,
    private val onAbandonGame: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
                item() {
                    // Tapping calls onAbandonGame directly; no confirmation happens in this item.
                    ModernPillAction(
                        title = "Discard result",
                        subtitle = "Close this game without saving",
                        icon = R.drawable.trash,
                        onClick = onAbandonGame
                    )
                }
            }
        }
    }
