/*
 * Renders the goal-choice row of a lazy list. It reads the current goal from goalState, builds or
 * reuses a remembered setter, and hands both to activity.GameTargetChoices. The setter updates
 * goalState and writes the chosen goal to prefs, so a pick is shown at once and is also persisted.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GameSettingsGoalChoicesItem(val activity: MainActivity, val goalLabel: String, val goalValues: List<Int>, val goalState: MutableState<Int>, val prefs: SharedPreferences, val goalPreferenceKey: String, val goalFallbackKey: String?) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1200605591,changed,-1,"com.db97531.jugglepal.presentation.MainActivity.WearGameSettingsScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3100)")
            }
            // Reading the state value during composition makes a goal change run this block again.
            val goal = goalState.value
            // The replace group brackets the remembered setter so its slot lines up across
            // compositions; it must be closed at endReplaceGroup before the child call.
            composer.startReplaceGroup(-1364791184)
            // The setter is rebuilt when the state, prefs or either key changes, so it never
            // writes under a stale key.
            val invalid = composer.changed(goalState) or composer.changedInstance(prefs) or composer.changed(goalPreferenceKey) or composer.changed(goalFallbackKey)
            // On first composition this returns Composer.Empty, which forces a new setter to be
            // built.
            val cached = composer.rememberedValue()
            // Store the chosen goal under the main key and, if present, the fallback key.
            val remembered = if (invalid || cached === Composer.Empty) {
                val onChange = { it: Int ->
                    goalState.value = it
                    prefs.edit().putInt(goalPreferenceKey,it).also({
                        // The fallback key is written on the same editor, so both keys are saved
                        // by one apply call.
                        editor -> 
                        goalFallbackKey?.let({
                            key -> editor.putInt(key,it)
                            key
                        })
                    }).apply()
                }
                // Storing the lambda lets later passes hand GameTargetChoices the same instance
                // while none of the four checked inputs change.
                composer.updateRememberedValue(onChange)
                onChange
            } else {
                cached
            }
            // The slot is typed Any?, so the cast is unchecked; this group only ever stores the
            // Int setter built above.
            @Suppress("UNCHECKED_CAST") 
            val onGoalChange = remembered as Function1<Int, Unit>
            composer.endReplaceGroup()
            (@Composable { activity.GameTargetChoices(goalLabel, goalValues, goal, "", onGoalChange) } as (Composer, Int) -> Unit)(composer, 0xc00)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
