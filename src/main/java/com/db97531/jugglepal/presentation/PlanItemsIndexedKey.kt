package com.db97531.jugglepal.presentation

/** Maps an item index to the key built from that index and its item. */
internal class PlanItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * key gets the index as well as the item; bad indices throw.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
