/*
 * Maps any item to a null content type, so all items share one type.
 */
package com.db97531.jugglepal.presentation

internal class HistoryItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
