package com.db97531.jugglepal.presentation

/**
 * Always null, so all run rows share one content type.
 */
internal object HistoryDetailNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
