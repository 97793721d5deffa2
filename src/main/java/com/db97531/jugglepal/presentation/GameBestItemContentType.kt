/*
 * Turns a per-item content-type function into one that takes a list index.
 */
package com.db97531.jugglepal.presentation

class GameBestItemContentType(val contentType:Function1<Any?,Any?>,val items:List<Any?>) : Function1<Int, Any?> { 
    override fun invoke(index: Int): Any? { 
        return contentType.invoke(items.get(index))
    }
}
