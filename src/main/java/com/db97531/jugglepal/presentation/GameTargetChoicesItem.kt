/*
 * Draws the throws-per-point selector as a lazy-list row and saves each choice. The chosen value
 * updates the shared state first, then goes to preferences through apply, so the UI reacts before
 * the background write ends.
 */
package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GameTargetChoicesItem(
    private val activity: MainActivity,
    private val deltaValues: List<Int>,
    private val deltaState: MutableState<Int>,
    private val prefs: SharedPreferences,
    private val deltaPreferenceKey: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val currentDelta = deltaState.value
        // Remembered on its three inputs so the same lambda is reused across recompositions unless
        // the state, prefs or key change.
        val onDeltaChange = remember(deltaState, prefs, deltaPreferenceKey) {
            { value: Int ->
                deltaState.value = value
                // Stored under the screen's own key and the shared game key.
                prefs.edit()
                    .putInt(deltaPreferenceKey, value)
                    .putInt("game_throws_per_point", value)
                    .apply()
            }
        }
        activity.GameTargetChoices(
            "Throws per point",
            deltaValues,
            currentDelta,
            "",
            onDeltaChange,
        )
    }
}
