package com.db97531.jugglepal.presentation

/**
 * Breaks ties left by the wrapped comparator using best streak, highest first. For example, equal
 * scores with streaks 3 and 7 put 7 first.
 */
class HighScoreThenByStreakDescending<T>(val previous:Comparator<T>) : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        val previousCompare = previous.compare(a,b)
        return if ((previousCompare!=0))  {
            previousCompare
        } else {
            compareValues((b as HistoryItem).db97531GameBestStreak,(a as HistoryItem).db97531GameBestStreak)
        }
    }
}
