/*
 * Captures the generic type List<HistoryItem> so Gson can deserialize a list of history items.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

internal class FilteredHistoryListType : TypeToken<List<HistoryItem>>()
