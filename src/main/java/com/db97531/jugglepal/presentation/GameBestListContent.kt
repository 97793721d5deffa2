package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class GameBestListContent(val results: List<Any?>, val activity: MainActivity, val title: String, val onBack: () -> Unit, val mode: String, val target: Int, val delta: Int) : (LazyListScope) -> Unit {
    /**
     * The list comes first and the activity second. The order must match gameBestListContent's parameters,
     * followed by the scope.
     */
    override fun invoke(scope: LazyListScope) = MainActivity.gameBestListContent(results, activity, title, onBack, mode, target, delta, scope)
}
