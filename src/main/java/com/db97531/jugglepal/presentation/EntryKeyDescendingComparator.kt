/*
 * Orders map entries by key, largest first, through swapped compareValues arguments.
 */
package com.db97531.jugglepal.presentation

class EntryKeyDescendingComparator : Comparator<Map.Entry<Int, Int>> {
    override fun compare(a: Map.Entry<Int, Int>, b: Map.Entry<Int, Int>) = compareValues(b.key, a.key)
}
