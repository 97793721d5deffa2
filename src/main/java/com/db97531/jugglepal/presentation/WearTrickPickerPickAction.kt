/*
 * Click callback object that passes its stored option to onPick each time it is invoked.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.data.WearFavoriteOption

class WearTrickPickerPickAction(
    private val onPick: (WearFavoriteOption) -> Unit,
    private val option: WearFavoriteOption
) : () -> Unit {
    override operator fun invoke() {
        onPick(option)
    }
}
