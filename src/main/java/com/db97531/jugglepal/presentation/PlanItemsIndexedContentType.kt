package com.db97531.jugglepal.presentation

/** Default indexed content type: reads the item but gives none. */
internal class PlanItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still indexes items, so an index outside it throws here too.
        items[index]
        return null
    }
}
