package com.db97531.jugglepal.presentation

class WearGameBestScreenThenBy1<T>(val thenBy:Comparator<T>) : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        val previousCompare = thenBy.compare(a,b)
        return if ((previousCompare!=0))  {
            previousCompare
        } else {
            // Ties from the earlier comparator break on shorter total duration first.
            compareValues((a as HistoryItem).totalDuration,(b as HistoryItem).totalDuration)
        }
    }
}
