/*
 * Content-type function returning null for any item it is given.
 */
package com.db97531.jugglepal.presentation

internal object HistoryDetailNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
