package com.db97531.jugglepal.presentation

/**
 * Turns a per-item key function into one that takes a list index.
 */
class GameBestItemKey(val key:Function1<Any?,Any?>,val items:List<Any?>) : Function1<Int, Any?> { 
    override fun invoke(index: Int): Any? { 
        return key.invoke(items.get(index))
    }
}
