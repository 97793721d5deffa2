package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyListScope

internal class MainActivityLambda206(val count: List<Any?>, val index: MainActivity, val field: String, val tag: () -> Unit, val device: String, val location: Int, val name: Int) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    /**
     * The list comes first and the activity second. The order must match lambda206's parameters,
     * followed by the scope.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) = MainActivity.lambda206(count, index, field, tag, device, location, name, scope)
}
