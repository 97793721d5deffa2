/*
 * Turns a content-type function that takes an item into one that takes a list index, by reading
 * items at that index.
 */
package com.db97531.jugglepal.presentation

internal class GameTargetItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
