package com.db97531.jugglepal.presentation

import android.content.SharedPreferences

internal class MainActivityLambda234(val count: SharedPreferences, val index: String, val field: Int, val tag: Int, val device: List<Any?>) : () -> Unit {
    /**
     * Takes no input. Everything lambda234 uses, including the SharedPreferences, is fixed when
     * this object is built.
     */
    override fun invoke() = MainActivity.lambda234(count, index, field, tag, device)
}
