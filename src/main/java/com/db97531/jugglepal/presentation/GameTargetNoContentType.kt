/*
 * A content-type function that returns null for any item, so no item gets a content type.
 */
package com.db97531.jugglepal.presentation

internal object GameTargetNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
