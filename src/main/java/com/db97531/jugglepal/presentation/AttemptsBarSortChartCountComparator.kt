/*
 * Sorts ThrowRecord values by count, highest first, because the arguments to compareValues are
 * swapped.
 */
package com.db97531.jugglepal.presentation

import kotlin.comparisons.compareValues

// Orders records by count, highest first.
internal class AttemptsBarSortChartCountComparator : Comparator<ThrowRecord> {
    override fun compare(first: ThrowRecord, second: ThrowRecord): Int {
        return compareValues(second.count, first.count)
    }
}
