/*
 * Stores four text, count and action triples, a Modifier and three Int values as a (Composer, Int)
 * -> Unit value that can be called later.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class MainActivityLambda33(
    val activity: MainActivity,
    val title: String,
    val count: Int,
    val onAction: () -> Unit,
    val label1: String,
    val count1: Int,
    val onAction1: () -> Unit,
    val label2: String,
    val count2: Int,
    val onAction2: () -> Unit,
    val label3: String,
    val count3: Int,
    val onAction3: () -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * Passes all fields in declared order, followed by composer and force, to
     * MainActivity.lambda33 when called.
     */
    override fun invoke(composer: Composer, force: Int) = MainActivity.lambda33(activity, title, count, onAction, label1, count1, onAction1, label2, count2, onAction2, label3, count3, onAction3, modifier, changed, changed1, defaults, composer, force)
}
