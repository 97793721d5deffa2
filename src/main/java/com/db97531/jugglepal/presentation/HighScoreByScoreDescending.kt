/*
 * Orders history items by game score, highest first. Each argument is cast, so elements that are
 * not HistoryItem throw.
 */
package com.db97531.jugglepal.presentation

class HighScoreByScoreDescending<T> : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        // Arguments swapped for descending order.
        return compareValues((b as HistoryItem).db97531GameScore,(a as HistoryItem).db97531GameScore)
    }
}
