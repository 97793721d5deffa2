package com.db97531.jugglepal.presentation

// Default per-item selector for the multiplier row; always yields null.
internal object WearRowDefaultKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
