package com.db97531.jugglepal.presentation

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MainActivityLambda149(val activity: MainActivity, val title: HistoryItem, val onAction: Context, val subtitle: () -> Unit, val count: MutableState<Any?>, val index: MutableState<Any?>) : (String) -> Unit {
    /**
     * Forwards the received string as the last argument of lambda149, after the five captured
     * values.
     */
    override fun invoke(value: String) = MainActivity.lambda149(activity, title, onAction, subtitle, count, index, value)
}
