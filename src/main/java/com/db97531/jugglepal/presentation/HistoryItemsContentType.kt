package com.db97531.jugglepal.presentation

// Resolves the lazy list content type for the group at the given index.
internal class HistoryItemsContentType(
    contentType: (Map.Entry<String, List<HistoryItem>>) -> Any?,
    items: List<Map.Entry<String, List<HistoryItem>>>
) : (Int) -> Any? {
    private val contentType = contentType

    private val items = items

    /**
     * Uses the same index rule as the key lookup, and groups sharing a type can reuse
     * compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
