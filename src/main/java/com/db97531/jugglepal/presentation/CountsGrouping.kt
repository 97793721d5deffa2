/*
 * Adapts an iterable of ThrowRecord into a Kotlin Grouping keyed by each record's count, so
 * Grouping operations such as eachCount can aggregate records per count value.
 */
package com.db97531.jugglepal.presentation

import kotlin.collections.Grouping

internal class CountsGrouping(
    private val source: Iterable<ThrowRecord>
) : Grouping<ThrowRecord, Int> {

    override fun sourceIterator(): Iterator<ThrowRecord> {
        return source.iterator()
    }

    override fun keyOf(element: ThrowRecord): Int {
        return element.count
    }
}
