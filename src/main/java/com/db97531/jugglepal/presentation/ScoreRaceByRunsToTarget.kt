/*
 * Orders HistoryItem values by db97531GameRunsToTarget, smallest first.
 */
package com.db97531.jugglepal.presentation

class ScoreRaceByRunsToTarget<T> : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        // Both casts throw ClassCastException for a value that is not a HistoryItem.
        return compareValues((a as HistoryItem).db97531GameRunsToTarget,(b as HistoryItem).db97531GameRunsToTarget)
    }
}
