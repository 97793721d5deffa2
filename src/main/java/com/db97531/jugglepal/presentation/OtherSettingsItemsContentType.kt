package com.db97531.jugglepal.presentation

/** Maps an item index to the content type of the item at that index. */
internal class OtherSettingsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null result means no type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
