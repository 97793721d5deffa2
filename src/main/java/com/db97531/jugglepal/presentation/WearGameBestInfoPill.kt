/*
 * Adds one lazy-list info pill describing a best result for the given mode, target and delta.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class WearGameBestInfoPill(
    private val mainActivity: MainActivity,
    private val mode: String,
    private val target: Int,
    private val delta: Int
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.run { with(mainActivity) {
                item() {
                    // Mode 'high-score' labels the target as runs and says score ranks first; any
                    // other mode labels it as points with runs first. Example: target 5, delta 2,
                    // high-score gives '5 runs · Δ2'.
                    ModernInfoPill(
                        title = if (mode == "high-score") {
                            "$target runs · Δ$delta"
                        } else {
                            "$target points · Δ$delta"
                        },
                        subtitle = if (mode == "high-score") {
                            "Score first · throws break ties"
                        } else {
                            "Runs first · throws break ties"
                        }
                    )
                }
            }
        }
    }
