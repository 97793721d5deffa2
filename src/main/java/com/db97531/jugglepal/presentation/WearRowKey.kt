/*
 * Maps a lazy-list index to its item and returns key(item).
 */
package com.db97531.jugglepal.presentation

internal class WearRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
