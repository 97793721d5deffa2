/*
 * Keys each ThrowRecord by its count, so Grouping operations such as eachCount tally records per
 * count.
 */
package com.db97531.jugglepal.presentation

import kotlin.collections.Grouping

class CountsHistogramGrouping(private val source: Iterable<ThrowRecord>) : Grouping<ThrowRecord, Int> {
    override fun sourceIterator(): Iterator<ThrowRecord> = source.iterator()
    override fun keyOf(element: ThrowRecord): Int = element.count
}
