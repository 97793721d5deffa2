/*
 * Turns a pair-based content-type function into an index lookup over the given items.
 */
package com.db97531.jugglepal.presentation

internal class HistoryDetailContentType(
    private val contentType: (Pair<Int, ThrowRecord>) -> Any?,
    private val items: List<Pair<Int, ThrowRecord>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
