/*
 * Stores a large set of values as a (Composer, Int) -> Unit value and, when called, hands all of
 * them to MainActivity.lambda86 together with the call's own two arguments. The fields hold a
 * title, the lists items, options and entries, fourteen settings each paired with a change
 * callback, an option-selection callback, a MetronomePlayer, five flags, eleven plain actions and
 * six Int values.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composer

/**
 * Each settingN is followed by its onSettingNChange callback of the matching type: Float for
 * settings 1, 2 and 7, and Int for the rest.
 */
internal class MainActivityLambda86(
    val activity: MainActivity,
    val title: String,
    val items: List<Any?>,
    val setting1: Float,
    val onSetting1Change: (Float) -> Unit,
    val setting2: Float,
    val onSetting2Change: (Float) -> Unit,
    val setting3: Int,
    val onSetting3Change: (Int) -> Unit,
    val setting4: Int,
    val onSetting4Change: (Int) -> Unit,
    val setting5: Int,
    val onSetting5Change: (Int) -> Unit,
    val setting6: Int,
    val onSetting6Change: (Int) -> Unit,
    val setting7: Float,
    val onSetting7Change: (Float) -> Unit,
    val setting8: Int,
    val onSetting8Change: (Int) -> Unit,
    val setting9: Int,
    val onSetting9Change: (Int) -> Unit,
    val setting10: Int,
    val onSetting10Change: (Int) -> Unit,
    val setting11: Int,
    val onSetting11Change: (Int) -> Unit,
    val setting12: Int,
    val onSetting12Change: (Int) -> Unit,
    val setting13: Int,
    val onSetting13Change: (Int) -> Unit,
    val setting14: Int,
    val onSetting14Change: (Int) -> Unit,
    val options: List<Any?>,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onOptionSelected: (Any?) -> Unit,
    val metronomePlayer: MetronomePlayer,
    val flag1: Boolean,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val flag2: Boolean,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val flag3: Boolean,
    val onAction8: () -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val entries: List<Any?>,
    val flag4: Boolean,
    val onFlag4Change: (Boolean) -> Unit,
    val flag5: Boolean,
    val onAction11: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val changed4: Int,
    val changed5: Int
) : (Composer, Int) -> Unit {
    // Arguments go in the exact declared order of the fields, with composer and force appended
    // last. When either list is edited, keep the other in the same order, because a swap between
    // two fields of the same type, such as two Int settings, would hand values to the wrong
    // parameter.
    override fun invoke(composer: Composer, force: Int) = MainActivity.lambda86(activity, title, items, setting1, onSetting1Change, setting2, onSetting2Change, setting3, onSetting3Change, setting4, onSetting4Change, setting5, onSetting5Change, setting6, onSetting6Change, setting7, onSetting7Change, setting8, onSetting8Change, setting9, onSetting9Change, setting10, onSetting10Change, setting11, onSetting11Change, setting12, onSetting12Change, setting13, onSetting13Change, setting14, onSetting14Change, options, onAction1, onAction2, onAction3, onOptionSelected, metronomePlayer, flag1, onAction4, onAction5, flag2, onAction6, onAction7, flag3, onAction8, onAction9, onAction10, entries, flag4, onFlag4Change, flag5, onAction11, changed, changed1, changed2, changed3, changed4, changed5, composer, force)
}
