package com.db97531.jugglepal.presentation

/** Maps an item index to the key of the item at that index. */
internal class OtherSettingsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
