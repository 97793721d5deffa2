/*
 * Content-type function that gives null for every item it receives.
 */
package com.db97531.jugglepal.presentation

object GameBestNoContentType : Function1<Any?, Nothing?> { 
    override fun invoke(item: Any?): Nothing? = null
}
