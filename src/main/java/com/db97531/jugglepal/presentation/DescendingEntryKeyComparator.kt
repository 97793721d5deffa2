/*
 * Sorts map entries by key in descending order, because compareValues receives o2's key before
 * o1's.
 */
package com.db97531.jugglepal.presentation

internal class DescendingEntryKeyComparator : Comparator<Map.Entry<String, List<HistoryItem>>> {
    override fun compare(o1: Map.Entry<String, List<HistoryItem>>, o2: Map.Entry<String, List<HistoryItem>>): Int =
        compareValues(o2.key, o1.key)
}
