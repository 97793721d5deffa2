package com.db97531.jugglepal.presentation

class WearGameBestScreenThenByDescending3<T>(val thenByDescending:Comparator<T>) : Comparator<T>  { 
    override fun compare(a: T, b: T): Int { 
        val previousCompare = thenByDescending.compare(a,b)
        return if ((previousCompare!=0))  {
            previousCompare
        } else {
            // Ties from the earlier comparator break on more total throws first.
            compareValues((b as HistoryItem).totalThrows,(a as HistoryItem).totalThrows)
        }
    }
}
