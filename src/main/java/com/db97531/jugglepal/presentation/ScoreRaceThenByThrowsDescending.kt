/*
 * Wraps another comparator and uses its result unless it returns 0; on a tie, orders HistoryItem
 * values by totalThrows, most first.
 */
package com.db97531.jugglepal.presentation

class ScoreRaceThenByThrowsDescending<T>(val previous:Comparator<T>) : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        val previousCompare = previous.compare(a,b)
        return if ((previousCompare!=0))  {
            previousCompare
        } else {
            // b comes before a here, which makes the order descending.
            compareValues((b as HistoryItem).totalThrows,(a as HistoryItem).totalThrows)
        }
    }
}
