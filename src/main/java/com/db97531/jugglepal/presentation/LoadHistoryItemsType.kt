/*
 * Gson type token for a read-only List<HistoryItem> when loading history JSON.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class LoadHistoryItemsType : TypeToken<List<HistoryItem>>()
