/*
 * Orders throw records by count, highest first, through swapped compareValues arguments.
 */
package com.db97531.jugglepal.presentation

class ThrowCountDescendingComparator : Comparator<ThrowRecord> {
    override fun compare(a: ThrowRecord, b: ThrowRecord) = compareValues(b.count, a.count)
}
