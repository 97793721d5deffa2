package com.db97531.jugglepal.presentation

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Captures eleven values besides the activity and passes them, followed by the LazyListScope it is
 * invoked on, to MainActivity.lambda11 in declaration order.
 */
internal class MainActivityLambda11(val activity: MainActivity, val title: String, val onAction: () -> Unit, val subtitle: String, val count: List<Any?>, val index: MutableState<Any?>, val field: SharedPreferences, val tag: String, val device: String, val location: MutableState<Any?>, val name: List<Any?>, val period: String) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) = MainActivity.lambda11(activity, title, onAction, subtitle, count, index, field, tag, device, location, name, period, scope)
}
