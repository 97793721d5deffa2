/*
 * Wraps another comparator and uses its result unless it returns 0; on a tie, orders HistoryItem
 * values by totalDuration, shortest first.
 */
package com.db97531.jugglepal.presentation

class ScoreRaceThenByDuration<T>(val previous:Comparator<T>) : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        val previousCompare = previous.compare(a,b)
        return if ((previousCompare!=0))  {
            previousCompare
        } else {
            // The casts run only on ties.
            compareValues((a as HistoryItem).totalDuration,(b as HistoryItem).totalDuration)
        }
    }
}
