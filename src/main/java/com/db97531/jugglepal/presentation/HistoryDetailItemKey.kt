/*
 * Maps a list index to a key by applying the key function to that pair.
 */
package com.db97531.jugglepal.presentation

internal class HistoryDetailItemKey(
    private val key: (Pair<Int, ThrowRecord>) -> Any,
    private val items: List<Pair<Int, ThrowRecord>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
