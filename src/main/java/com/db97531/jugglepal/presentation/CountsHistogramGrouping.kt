package com.db97531.jugglepal.presentation

import kotlin.collections.Grouping

/**
 * Groups records by their count, so eachCount() yields count → number of runs.
 */
class CountsHistogramGrouping(private val thisGroupingBy: Iterable<ThrowRecord>) : Grouping<ThrowRecord, Int> {
    override fun sourceIterator(): Iterator<ThrowRecord> = thisGroupingBy.iterator()
    override fun keyOf(element: ThrowRecord): Int = element.count
}
