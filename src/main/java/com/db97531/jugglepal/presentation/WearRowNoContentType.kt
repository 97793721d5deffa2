package com.db97531.jugglepal.presentation

// Default per-item selector for the multiplier row; always yields null.
internal object WearRowNoContentType : (Any?) -> Any? {
    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
