package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Captures eleven values besides the activity and passes them, followed by the LazyListScope it is
 * invoked on, to MainActivity.gameSettingsListContent in declaration order.
 */
internal class GameSettingsListContent(val activity: MainActivity, val title: String, val onBack: () -> Unit, val goalLabel: String, val goalValues: List<Any?>, val goalState: MutableState<Any?>, val prefs: SharedPreferences, val goalPreferenceKey: String, val goalFallbackKey: String, val deltaState: MutableState<Any?>, val deltaValues: List<Any?>, val deltaPreferenceKey: String) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = MainActivity.gameSettingsListContent(activity, title, onBack, goalLabel, goalValues, goalState, prefs, goalPreferenceKey, goalFallbackKey, deltaState, deltaValues, deltaPreferenceKey, scope)
}
