/*
 * Adapts a per-item contentType function to the index-based form lazy lists expect.
 */
package com.db97531.jugglepal.presentation

internal class WearRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
