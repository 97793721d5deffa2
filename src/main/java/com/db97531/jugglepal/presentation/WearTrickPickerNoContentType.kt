/*
 * Per-item content-type selector that returns null for every item.
 */
package com.db97531.jugglepal.presentation

internal val WearTrickPickerNoContentType: (Any?) -> Any? = { null }
