/*
 * Turns a per-item key function into an index-based key lookup over the captured items list, as
 * lazy list item keys require.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.data.WearFavoriteOption

internal class WearTrickPickerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<WearFavoriteOption>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
