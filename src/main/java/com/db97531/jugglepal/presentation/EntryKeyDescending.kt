package com.db97531.jugglepal.presentation

// Orders map entries by key, largest first
internal class EntryKeyDescending<T> : Comparator<Map.Entry<Int, Int>> {
    override fun compare(
        a: Map.Entry<Int, Int>,
        b: Map.Entry<Int, Int>
    ): Int {
        // Swapped arguments reverse the order; equal keys give 0.
        return compareValues(b.key, a.key)
    }
}
