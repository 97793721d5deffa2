/*
 * Adds one lazy-list header reading 'Best · ' plus title, with onBack wired to its back action.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class WearGameBestHeader(
    private val mainActivity: MainActivity,
    private val title: String,
    private val onBack: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
                item() {
                    // The labelled this@ reference targets the class's own title, so it cannot
                    // resolve to a title on an enclosing receiver.
                    ModernScreenHeader(
                        title = "Best · ${this@WearGameBestHeader.title}",
                        onBack = onBack
                    )
                }
            }
        }
    }
