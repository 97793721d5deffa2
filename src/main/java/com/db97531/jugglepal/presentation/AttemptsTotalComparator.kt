/*
 * Orders map entries so the entry whose history list has the larger total of attempts comes first;
 * for totals 7 and 3, o2 is compared before o1, so 7 sorts ahead.
 */
package com.db97531.jugglepal.presentation

internal class AttemptsTotalComparator : Comparator<Map.Entry<String, List<HistoryItem>>> {
    override fun compare(o1: Map.Entry<String, List<HistoryItem>>, o2: Map.Entry<String, List<HistoryItem>>): Int =
        compareValues(
            o2.value.sumOf { it.attempts },
            o1.value.sumOf { it.attempts }
        )
}
