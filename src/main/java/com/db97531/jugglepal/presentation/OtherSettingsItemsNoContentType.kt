package com.db97531.jugglepal.presentation

/** Default content type: no item has one. */
internal val OtherSettingsItemsNoContentType: (Any?) -> Any? = { null }
