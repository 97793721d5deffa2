package com.db97531.jugglepal.presentation

import android.content.SharedPreferences

internal class StoreChoiceAction(val prefs: SharedPreferences, val key: String, val index: Int, val fallbackIndex: Int, val values: List<Any?>) : () -> Unit {
    /**
     * Takes no input. Everything storeChoice uses, including the SharedPreferences, is fixed when
     * this object is built.
     */
    override fun invoke() = MainActivity.storeChoice(prefs, key, index, fallbackIndex, values)
}
