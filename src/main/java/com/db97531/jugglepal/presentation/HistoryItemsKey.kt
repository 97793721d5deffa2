package com.db97531.jugglepal.presentation

// Resolves the lazy list key for the group at the given index.
internal class HistoryItemsKey(
    key: (Map.Entry<String, List<HistoryItem>>) -> Any,
    items: List<Map.Entry<String, List<HistoryItem>>>
) : (Int) -> Any {
    private val key = key

    private val items = items

    /**
     * Index must fall within items, and lazy lists require every returned key to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
