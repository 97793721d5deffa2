/*
 * Adapts a per-item content-type function into the index-based form lazy lists expect, looking
 * each index up in the captured items; an out-of-range index throws.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.data.WearFavoriteOption

internal class WearTrickPickerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<WearFavoriteOption>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
